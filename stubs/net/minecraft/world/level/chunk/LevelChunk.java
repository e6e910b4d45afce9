// Stand-in for Minecraft's LevelChunk (host stub for building and testing the mod; not the real library).
package net.minecraft.world.level.chunk;

/** Only the unsaved flag: the host can see that a change asked for a save. */
public class LevelChunk {
    private boolean unsaved;

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }

    public boolean isUnsaved() { return unsaved; }
}
