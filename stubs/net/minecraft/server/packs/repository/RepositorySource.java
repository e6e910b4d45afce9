// Stand-in for Minecraft's RepositorySource (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
