/*
 * Draws a button as a flat brown panel instead of the vanilla sprite. It layers a drop shadow, a
 * fill that changes when hovered or disabled, a faint light band across the top, edges lit on the
 * top and left and dark on the bottom and right, and then the centered label.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Button drawn in the mod's warm, Cobblemon-like panel style instead of the vanilla sprite.
 */
public class CobblemonStyledButton extends Button {

    /**
     * Packs the channels into one ARGB int with alpha in the top byte; for example, color(0, 0, 0,
     * 80) gives 0x50000000.
     */
    private static int color(int r, int g, int b, int a) { return (a << 24) | (r << 16) | (g << 8) | b; }

    private static final int BTN_BG = color(118,  86,  56, 255);
    private static final int BTN_HOVER = color(136, 100,  66, 255);
    private static final int BTN_DISABLED = color( 78,  59,  40, 255);
    private static final int BTN_BORDER = color(186, 144,  96, 255);
    private static final int BTN_BORDER_HOVER = color(224, 178, 124, 255);
    private static final int BTN_SHADOW = color(  0,   0,   0,  80);
    private static final int TEXT_ON = color(245, 232, 206, 255);
    private static final int TEXT_OFF = color(166, 146, 124, 255);

    public CobblemonStyledButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    /**
     * Same as the other constructor, but starts enabled or disabled.
     */
    public CobblemonStyledButton(int x, int y, int width, int height, Component message, OnPress onPress, boolean active) {
        this(x, y, width, height, message, onPress);
        this.active = active;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A disabled button never gets hover styling, even when it has focus.
        boolean hovered = this.active && this.isHoveredOrFocused();
        int bg = !this.active ? BTN_DISABLED : hovered ? BTN_HOVER : BTN_BG;
        int border = hovered ? BTN_BORDER_HOVER : BTN_BORDER;

        // The shadow is offset one pixel right and down, so only its bottom and right edges show
        // past the fill.
        graphics.fill(getX() + 1, getY() + 1, getX() + width + 1, getY() + height + 1, BTN_SHADOW);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
        // The highlight starts inside the border and reaches a third of the height, but at least
        // two pixels; a height of 20 gives a band from y+1 to y+6.
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + Math.max(2, height / 3), color(255, 255, 255, hovered ? 28 : 18));
        graphics.fill(getX(), getY(), getX() + width, getY() + 1, border);
        graphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height, color(72, 52, 34, 255));
        graphics.fill(getX(), getY(), getX() + 1, getY() + height, border);
        graphics.fill(getX() + width - 1, getY(), getX() + width, getY() + height, color(72, 52, 34, 255));

        // The offset (height - 8) / 2 centers an 8-pixel line of text, so a height of 20 puts it 6
        // pixels down.
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2,
                active ? TEXT_ON : TEXT_OFF);
    }
}
