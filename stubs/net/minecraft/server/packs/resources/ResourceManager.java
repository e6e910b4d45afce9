// Stand-in for Minecraft's ResourceManager (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs.resources;

/** No data packs here: the host passes ResourceManager.Empty.INSTANCE. */
public interface ResourceManager {
    enum Empty implements ResourceManager {
        INSTANCE
    }
}
