// Stand-in for Minecraft's SoundManager (host stub for building and testing the mod; not the real library).
package net.minecraft.client.sounds;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Records every sound played; a sound stays active until stopped (the host has no audio to end it). */
public class SoundManager {
    private final List<SoundInstance> played = new CopyOnWriteArrayList<>();
    private final Set<SoundInstance> active = new CopyOnWriteArraySet<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        active.add(sound);
    }

    public void stop(SoundInstance sound) { active.remove(sound); }

    /** Stops every sound. */
    public void stop() { active.clear(); }

    public boolean isActive(SoundInstance sound) { return active.contains(sound); }

    /** Host: every sound played so far, oldest first. */
    public List<SoundInstance> getPlayed() { return played; }
}
