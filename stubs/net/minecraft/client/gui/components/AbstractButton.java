// Stand-in for Minecraft's AbstractButton (host stub for building and testing the mod; not the real library).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget whose click presses it. */
public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }
}
