// Stand-in for Minecraft's ClientPacketListener (host stub for building and testing the mod; not the real library).
package net.minecraft.client.multiplayer;

/** The client's connection; packets go through PacketDistributor, so it has no members. */
public class ClientPacketListener {
}
