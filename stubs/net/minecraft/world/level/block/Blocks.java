// Stand-in for Minecraft's Blocks (host stub for building and testing the mod; not the real library).
package net.minecraft.world.level.block;

import net.minecraft.world.item.Items;

public final class Blocks {
    public static final Block AIR = new Block(() -> Items.AIR);

    private Blocks() {
    }
}
