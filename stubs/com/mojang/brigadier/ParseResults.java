// Stand-in for Brigadier's ParseResults (host stub for building and testing the mod; not the real library).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** Either a runnable context or the reason the line did not parse. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final String error;

    ParseResults(CommandContext<S> context, String error) {
        this.context = context;
        this.error = error;
    }

    public CommandContext<S> getContext() { return context; }

    public String getError() { return error; }
}
