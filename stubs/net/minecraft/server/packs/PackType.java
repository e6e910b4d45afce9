// Stand-in for Minecraft's PackType (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES, SERVER_DATA
}
