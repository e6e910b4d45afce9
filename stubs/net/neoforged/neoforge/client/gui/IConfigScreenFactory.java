// Stand-in for NeoForge's IConfigScreenFactory (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** The mod list's "Config" button: builds the mod's config screen over the mod list. */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
