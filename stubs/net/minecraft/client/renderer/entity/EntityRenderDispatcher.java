// Stand-in for Minecraft's EntityRenderDispatcher (host stub for building and testing the mod; not the real library).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer of each entity type, built once when its provider is registered. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** Called by EntityRenderersEvent.RegisterRenderers (the game builds them on resource reload). */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        Minecraft minecraft = Minecraft.getInstance();
        renderers.put(type, provider.create(new EntityRendererProvider.Context(this, minecraft.getEntityModels())));
    }

    /** The entity type's renderer, or null when none was registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }
}
