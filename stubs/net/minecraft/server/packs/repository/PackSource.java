// Stand-in for Minecraft's PackSource (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs.repository;

public final class PackSource {
    public static final PackSource BUILT_IN = new PackSource();

    private PackSource() {
    }
}
