// Stand-in for Minecraft's ModelPart (host stub for building and testing the mod; not the real library).
package net.minecraft.client.model.geom;

/** A posable part of a model: rotation and visibility only (no geometry in the host). */
public final class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;

    public void copyFrom(ModelPart other) {
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }
}
