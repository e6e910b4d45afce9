// Stand-in for Minecraft's Mth (host stub for building and testing the mod; not the real library).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** Angle into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) {
            f -= 360.0F;
        }
        if (f < -180.0F) {
            f += 360.0F;
        }
        return f;
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }
}
