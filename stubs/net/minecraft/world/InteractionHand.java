// Stand-in for Minecraft's InteractionHand (host stub for building and testing the mod; not the real library).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
