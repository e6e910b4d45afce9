// Stand-in for Minecraft's PlayerSkin (host stub for building and testing the mod; not the real library).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {
}
