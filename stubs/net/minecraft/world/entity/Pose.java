// Stand-in for Minecraft's Pose (host stub for building and testing the mod; not the real library).
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING
}
