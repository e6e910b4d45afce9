// Stand-in for Minecraft's EntityDataSerializer (host stub for building and testing the mod; not the real library).
package net.minecraft.network.syncher;

/** Marks the value type of a synced field (values are shared in memory, not serialized). */
public interface EntityDataSerializer<T> {
}
