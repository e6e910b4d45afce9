// Stand-in for Minecraft's StreamEncoder (host stub for building and testing the mod; not the real library).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
