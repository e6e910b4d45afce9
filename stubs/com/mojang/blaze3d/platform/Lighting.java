// Stand-in for Blaze3D's Lighting (host stub for building and testing the mod; not the real library).
package com.mojang.blaze3d.platform;

import org.joml.Quaternionf;

/** GL lighting setup; nothing is drawn in the host. */
public final class Lighting {
    private Lighting() {
    }

    public static void setupForEntityInInventory(Quaternionf rotation) {
    }

    public static void setupFor3DItems() {
    }
}
