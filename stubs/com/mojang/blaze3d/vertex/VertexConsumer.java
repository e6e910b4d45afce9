// Stand-in for Blaze3D's VertexConsumer (host stub for building and testing the mod; not the real library).
package com.mojang.blaze3d.vertex;

/** Receives vertices; the host draws nothing, so it has no members. */
public interface VertexConsumer {
}
