/*
 * Adds an optional custom tooltip to the styled button. withTooltip stores it and returns the same
 * button so it can be chained after construction, and the String form wraps the text in a literal
 * Component.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Cobblemon-styled button that supports custom tooltips.
 */
public class TooltipButton extends CobblemonStyledButton {

    /**
     * Null means no tooltip, which is exactly what hasCustomTooltip checks.
     */
    private Component customTooltip;

    public TooltipButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }

    public TooltipButton(int x, int y, int width, int height, Component message, Button.OnPress onPress, boolean isActive) {
        super(x, y, width, height, message, onPress, isActive);
    }

    public TooltipButton withTooltip(Component tooltip) {
        this.customTooltip = tooltip;
        return this;
    }

    public TooltipButton withTooltip(String text) {
        return withTooltip(Component.literal(text));
    }

    public Component getCustomTooltip() {
        return customTooltip;
    }

    public boolean hasCustomTooltip() {
        return customTooltip != null;
    }
}
