// Stand-in for Minecraft's TagParser (host stub for building and testing the mod; not the real library).
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads the SNBT the tags' toString() writes (and the usual hand-written forms). */
public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[fd]", Pattern.CASE_INSENSITIVE);
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bslBSL]?");
    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipWs();
        if (!parser.more() || parser.peek() != '{') {
            throw parser.error("Expected '{'");
        }
        CompoundTag tag = (CompoundTag) parser.value();
        parser.skipWs();
        if (parser.more()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + s.substring(0, Math.min(pos, s.length())) + "<--[HERE]");
    }

    private boolean more() { return pos < s.length(); }

    private char peek() { return s.charAt(pos); }

    private void skipWs() {
        while (more() && Character.isWhitespace(peek())) {
            pos++;
        }
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWs();
        if (!more() || peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    /** True (and consumed) if the next non-space char is c. */
    private boolean accept(char c) {
        skipWs();
        if (more() && peek() == c) {
            pos++;
            return true;
        }
        return false;
    }

    private Tag value() throws CommandSyntaxException {
        skipWs();
        if (!more()) {
            throw error("Expected value");
        }
        char c = peek();
        if (c == '{') {
            return compound();
        }
        if (c == '[') {
            return list();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(quoted());
        }
        String token = unquoted();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        return typed(token);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (accept('}')) {
            return tag;
        }
        do {
            skipWs();
            String key = more() && (peek() == '"' || peek() == '\'') ? quoted() : unquoted();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, value());
        } while (accept(','));
        expect('}');
        return tag;
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        // Only int arrays are read, and only with I; right after the bracket; "[B;" and "[L;" fail
        // here, while Minecraft's parser reads them as byte and long arrays.
        if (s.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> ints = new ArrayList<>();
            if (!accept(']')) {
                do {
                    if (!(value() instanceof IntTag i)) {
                        throw error("Expected an int in an int array");
                    }
                    ints.add(i.getAsInt());
                } while (accept(','));
                expect(']');
            }
            return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        if (accept(']')) {
            return list;
        }
        // Here and in compound() a comma must be followed by another element, so "[1,]" and
        // "{a:1,}" fail; Minecraft's parser accepts the trailing comma.
        do {
            try {
                list.add(value());
            } catch (UnsupportedOperationException e) {
                throw error("Mixed tag types in a list");
            }
        } while (accept(','));
        expect(']');
        return list;
    }

    private String quoted() throws CommandSyntaxException {
        char quote = s.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (more()) {
            char c = s.charAt(pos++);
            // Any character after a backslash is taken literally; Minecraft's parser allows only a
            // backslash or the closing quote to be escaped and throws on any other.
            if (c == '\\' && more()) {
                out.append(s.charAt(pos++));
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        int start = pos;
        while (more() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "._+-".indexOf(peek()) >= 0)) {
            pos++;
        }
        return s.substring(start, pos);
    }

    private static Tag typed(String t) {
        try {
            if (DECIMAL.matcher(t).matches()) {
                String n = t.substring(0, t.length() - 1);
                return Character.toLowerCase(t.charAt(t.length() - 1)) == 'f' ? FloatTag.valueOf(Float.parseFloat(n))
                        : DoubleTag.valueOf(Double.parseDouble(n));
            }
            if (INTEGER.matcher(t).matches()) {
                char last = Character.toLowerCase(t.charAt(t.length() - 1));
                String n = Character.isDigit(last) ? t : t.substring(0, t.length() - 1);
                return switch (last) {
                    case 'b' -> ByteTag.valueOf(Byte.parseByte(n));
                    case 's' -> ShortTag.valueOf(Short.parseShort(n));
                    case 'l' -> LongTag.valueOf(Long.parseLong(n));
                    default -> IntTag.valueOf(Integer.parseInt(n));
                };
            }
            if (DOUBLE_NO_SUFFIX.matcher(t).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(t));
            }
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as Minecraft does
        }
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
            return ByteTag.valueOf(t.equalsIgnoreCase("true"));
        }
        return StringTag.valueOf(t);
    }
}
