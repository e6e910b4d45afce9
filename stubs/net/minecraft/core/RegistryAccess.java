// Stand-in for Minecraft's RegistryAccess (host stub for building and testing the mod; not the real library).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
