// Stand-in for Minecraft's FriendlyByteBuf (host stub for building and testing the mod; not the real library).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;
import java.nio.ByteOrder;

/**
 * A ByteBuf over the wrapped buffer: same bytes, same reader/writer indices, big-endian. Netty's public
 * SwappedByteBuf is used as the delegating wrapper, over a little-endian view, so the two swaps cancel out.
 */
public class FriendlyByteBuf extends SwappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source.order(ByteOrder.LITTLE_ENDIAN));
    }
}
