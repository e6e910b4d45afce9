// Stand-in for Minecraft's FormattedCharSequence (host stub for building and testing the mod; not the real library).
package net.minecraft.util;

/** A wrapped line of text ready to draw; the stand-in keeps its plain characters. */
public interface FormattedCharSequence {
    String getString();
}
