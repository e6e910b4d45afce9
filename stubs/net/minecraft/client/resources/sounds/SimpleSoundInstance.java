// Stand-in for Minecraft's SimpleSoundInstance (host stub for building and testing the mod; not the real library).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final boolean looping;

    /**
     * Only location, source and looping are kept; the game's class also keeps volume, pitch,
     * delay, attenuation, position and the relative flag, which this stub drops.
     */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random,
            boolean looping, int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        this.location = location;
        this.source = source;
        this.looping = looping;
    }

    @Override
    public ResourceLocation getLocation() { return location; }

    @Override
    public SoundSource getSource() { return source; }

    @Override
    public boolean isLooping() { return looping; }
}
