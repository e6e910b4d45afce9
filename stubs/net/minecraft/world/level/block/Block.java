// Stand-in for Minecraft's Block (host stub for building and testing the mod; not the real library).
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class Block implements ItemLike {
    private final Supplier<Item> item;

    public Block(Supplier<Item> item) {
        this.item = item;
    }

    @Override
    public Item asItem() { return item.get(); }
}
