// Stand-in for Minecraft's TooltipFlag (host stub for building and testing the mod; not the real library).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
