// Stand-in for Minecraft's SoundSource (host stub for building and testing the mod; not the real library).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, AMBIENT
}
