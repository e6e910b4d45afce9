// Stand-in for Minecraft's PackResources (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs;

import java.io.InputStream;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** A file at the pack's root (e.g. "pack.mcmeta"), or null when it is absent. */
    IoSupplier<InputStream> getRootResource(String... elements);

    @Override
    void close();
}
