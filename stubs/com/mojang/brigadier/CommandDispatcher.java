// Stand-in for Brigadier's CommandDispatcher (host stub for building and testing the mod; not the real library).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    public ParseResults<S> parse(String command, S source) {
        String[] error = {"Unknown or incomplete command: " + command};
        CommandContext<S> context = walk(root, new StringReader(command), new HashMap<>(), source, command, error);
        return new ParseResults<>(context, context == null ? error[0] : null);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getContext() == null) {
            throw new CommandSyntaxException(parse.getError());
        }
        return parse.getContext().getCommand().run(parse.getContext());
    }

    /** Depth-first: the first child (literals before arguments) that consumes the whole line with a command wins. */
    private CommandContext<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> args, S source,
                                   String input, String[] error) {
        int start = reader.getCursor();
        // Brigadier tries the arguments only when no literal matches the next word, then keeps the
        // best of several parses. This stub instead tries every usable child in turn, backtracks
        // into the next child when a subtree fails, and returns the first full match.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
            } catch (CommandSyntaxException e) {
                error[0] = e.getMessage();
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                continue;
            }
            Map<String, Object> childArgs = args;
            if (child.getType() != null) {
                childArgs = new HashMap<>(args);
                childArgs.put(child.getName(), value);
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    return new CommandContext<>(source, input, childArgs, child.getCommand());
                }
                continue;
            }
            reader.skip();
            CommandContext<S> found = walk(child, reader, childArgs, source, input, error);
            if (found != null) {
                return found;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
