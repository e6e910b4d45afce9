// Stand-in for Minecraft's EntityModelSet (host stub for building and testing the mod; not the real library).
package net.minecraft.client.model.geom;

/** Bakes model layers; in the host a layer is a bare root part. */
public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        return new ModelPart();
    }
}
