// Stand-in for Minecraft's DefaultPlayerSkin (host stub for building and testing the mod; not the real library).
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

/** The built-in skins: Steve, or Alex for half of the player ids. */
public final class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png");

    private DefaultPlayerSkin() {
    }

    public static ResourceLocation getDefaultTexture() { return STEVE; }

    public static PlayerSkin get(UUID id) { return new PlayerSkin((id.hashCode() & 1) == 0 ? STEVE : ALEX); }
}
