// Stand-in for Minecraft's LightTexture (host stub for building and testing the mod; not the real library).
package net.minecraft.client.renderer;

public final class LightTexture {
    /** Block and sky light 15, packed as the game does. */
    public static final int FULL_BRIGHT = 15728880;

    private LightTexture() {
    }
}
