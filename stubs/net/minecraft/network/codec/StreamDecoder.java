// Stand-in for Minecraft's StreamDecoder (host stub for building and testing the mod; not the real library).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
