// Stand-in for Minecraft's ProfilerFiller (host stub for building and testing the mod; not the real library).
package net.minecraft.util.profiling;

/** Does nothing here; the host passes {@code new ProfilerFiller() {}}. */
public interface ProfilerFiller {
}
