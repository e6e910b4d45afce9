// Stand-in for Minecraft's OverlayTexture (host stub for building and testing the mod; not the real library).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt tint: u 0, v 10, packed as the game does. */
    public static final int NO_OVERLAY = 655360;

    private OverlayTexture() {
    }
}
