// Stand-in for Minecraft's DataFixTypes (host stub for building and testing the mod; not the real library).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, SAVED_DATA_COMMAND_STORAGE
}
