// Stand-in for Minecraft's EntityDataAccessor (host stub for building and testing the mod; not the real library).
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
