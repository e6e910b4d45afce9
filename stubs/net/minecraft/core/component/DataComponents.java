// Stand-in for Minecraft's DataComponents (host stub for building and testing the mod; not the real library).
package net.minecraft.core.component;

import java.util.List;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data",
            CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag));
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>(
            "minecraft:enchantment_glint_override", ByteTag::valueOf, tag -> ((NumericTag) tag).getAsByte() != 0);
    /**
     * Only these two, where the game defines many more component types.
     */
    public static final List<DataComponentType<?>> ALL = List.of(CUSTOM_DATA, ENCHANTMENT_GLINT_OVERRIDE);

    private DataComponents() {
    }
}
