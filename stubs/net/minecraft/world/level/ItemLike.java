// Stand-in for Minecraft's ItemLike (host stub for building and testing the mod; not the real library).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
