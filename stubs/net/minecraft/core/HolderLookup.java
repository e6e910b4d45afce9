// Stand-in for Minecraft's HolderLookup (host stub for building and testing the mod; not the real library).
package net.minecraft.core;

public interface HolderLookup {
    /** Passed through to saving/loading; the stand-ins look items up in BuiltInRegistries instead. */
    interface Provider {
    }
}
