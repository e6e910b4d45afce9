// Stand-in for Minecraft's Style (host stub for building and testing the mod; not the real library).
package net.minecraft.network.chat;

import java.util.EnumSet;
import net.minecraft.ChatFormatting;

/** Immutable set of formattings; at most one color. */
public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class));
    private final EnumSet<ChatFormatting> formats;

    private Style(EnumSet<ChatFormatting> formats) {
        this.formats = formats;
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        EnumSet<ChatFormatting> next = EnumSet.copyOf(formats);
        if (format.isColor()) {
            next.removeIf(ChatFormatting::isColor);
        }
        next.add(format);
        return new Style(next);
    }

    public ChatFormatting getColor() {
        return formats.stream().filter(ChatFormatting::isColor).findFirst().orElse(null);
    }

    @Override
    public boolean equals(Object o) { return o instanceof Style s && s.formats.equals(formats); }

    @Override
    public int hashCode() { return formats.hashCode(); }
}
