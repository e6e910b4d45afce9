// Stand-in for Minecraft's PackSelectionConfig (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
