// Stand-in for Minecraft's ModelLayerLocation (host stub for building and testing the mod; not the real library).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
