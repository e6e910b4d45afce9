// Stand-in for Minecraft's MenuProvider (host stub for building and testing the mod; not the real library).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
