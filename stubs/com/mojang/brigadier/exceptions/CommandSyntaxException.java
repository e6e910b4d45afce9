// Stand-in for Brigadier's CommandSyntaxException (host stub for building and testing the mod; not the real library).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
