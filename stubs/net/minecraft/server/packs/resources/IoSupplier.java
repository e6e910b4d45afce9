// Stand-in for Minecraft's IoSupplier (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
