// Stand-in for Minecraft's SoundInstance (host stub for building and testing the mod; not the real library).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    boolean isLooping();

    enum Attenuation {
        NONE, LINEAR
    }
}
