// Stand-in for Minecraft's Util (host stub for building and testing the mod; not the real library).
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
