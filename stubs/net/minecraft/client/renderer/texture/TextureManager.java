// Stand-in for Minecraft's TextureManager (host stub for building and testing the mod; not the real library).
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** Registered textures by location; registering over a location or releasing it closes the old texture. */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(ResourceLocation location, DynamicTexture texture) {
        DynamicTexture old = textures.put(location, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(ResourceLocation location) {
        DynamicTexture old = textures.remove(location);
        if (old != null) {
            old.close();
        }
    }

    /** The texture registered at the location, or null. */
    public DynamicTexture getTexture(ResourceLocation location) { return textures.get(location); }
}
