// Stand-in for Minecraft's MultiBufferSource (host stub for building and testing the mod; not the real library).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Host: buffers that draw nothing. */
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return new VertexConsumer() { };
        }
    }
}
