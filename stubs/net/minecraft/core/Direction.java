// Stand-in for Minecraft's Direction (host stub for building and testing the mod; not the real library).
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
