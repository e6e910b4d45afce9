// Stand-in for Blaze3D's PoseStack (host stub for building and testing the mod; not the real library).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms (JOML); popPose past the bottom throws as in the game. */
public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }

    public void popPose() {
        if (stack.size() == 1) {
            throw new IllegalStateException("popPose without pushPose");
        }
        stack.pop();
    }

    public void translate(float x, float y, float z) { stack.peek().translate(x, y, z); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }

    public void mulPose(Quaternionf rotation) { stack.peek().rotate(rotation); }

    public void rotateAround(Quaternionf rotation, float x, float y, float z) { stack.peek().rotateAround(rotation, x, y, z); }

    /** Host: the current transform and whether every push was popped. */
    public Matrix4f pose() { return stack.peek(); }

    public boolean clear() { return stack.size() == 1; }
}
