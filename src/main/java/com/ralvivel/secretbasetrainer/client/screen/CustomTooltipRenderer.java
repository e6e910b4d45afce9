/*
 * Draws a bordered tooltip beside the cursor from a list of components, a string or a component.
 * The string and component overloads split their text into lines and pass the lines to the list
 * overload. That overload measures the widest line, sizes the box, moves the box to stay on screen
 * and passes the rectangle to renderStyledTooltip. renderStyledTooltip draws a shadow, an outer
 * glow, the background, a border and a header band, then the text with the first line centred in
 * gold, all raised in depth.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Renders a custom styled tooltip with proper borders and background
 */
public class CustomTooltipRenderer {
    
    // Tooltip styling
    private static final int TOOLTIP_BG = color(22, 28, 40, 235);
    private static final int TOOLTIP_BORDER = color(55, 80, 125, 240);
    private static final int TOOLTIP_BORDER_GLOW = color(75, 110, 170, 140);
    private static final int TOOLTIP_SHADOW = color(10, 15, 25, 160);
    private static final int HEADER_BG = color(35, 48, 70, 220);
    private static final int SEPARATOR = color(45, 65, 100, 180);
    
    /**
     * Packs the channels as ARGB with alpha in the top byte; color(22, 28, 40, 235) gives
     * 0xEB161C28, and any alpha of 128 or more makes the int negative, which keeps the same bits.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Render a custom tooltip with multiple lines and style.
     */
    public static void renderTooltip(GuiGraphics graphics, Font font, List<Component> lines, int mouseX, int mouseY, 
                                     int screenWidth, int screenHeight) {
        // Draws nothing for an empty list; splitTooltipLines returns an empty list for null or
        // empty text, so those inputs also draw nothing.
        if (lines.isEmpty()) return;
        
        // Calculate tooltip dimensions
        int maxWidth = 0;
        for (Component line : lines) {
            int width = font.width(line);
            if (width > maxWidth) maxWidth = width;
        }
        
        int padding = 8;
        int lineHeight = 10;
        // The box gets 8 pixels above the text, 10 per line and 6 below, plus 8 on each side:
        // three lines with a widest line of 100 give a box 116 wide and 44 tall.
        int contentHeight = lines.size() * lineHeight;
        int tooltipHeight = padding + contentHeight + 6;
        int tooltipWidth = maxWidth + padding * 2;
        
        // Position tooltip near cursor but keep on screen
        int tooltipX = mouseX + 12;
        // The box starts 12 pixels right of the cursor and 12 above it.
        int tooltipY = mouseY - 12;
        
        // Adjust if tooltip goes off right edge
        if (tooltipX + tooltipWidth > screenWidth - 4) {
            // Moves the box to the left of the cursor when it would cross the right margin: on a
            // 320 wide screen with the mouse at 250 and a box 116 wide, 262 + 116 exceeds 316, so
            // x becomes 250 - 116 - 12 = 122.
            tooltipX = mouseX - tooltipWidth - 12;
        }
        
        // Adjust if tooltip goes off bottom edge
        if (tooltipY + tooltipHeight > screenHeight - 4) {
            tooltipY = screenHeight - tooltipHeight - 4;
        }
        
        // Keep tooltip below the top edge
        if (tooltipY < 4) {
            // The top clamp runs last, so a box taller than the screen minus 8 stays pinned 4
            // pixels from the top and overflows at the bottom.
            tooltipY = 4;
        }
        
        renderStyledTooltip(graphics, font, lines, tooltipX, tooltipY, tooltipWidth, tooltipHeight);
    }
    
    /**
     * Render tooltip from description text (splits by newlines).
     */
    public static void renderTooltip(GuiGraphics graphics, Font font, String text, int mouseX, int mouseY, 
                                     int screenWidth, int screenHeight) {
        List<Component> lines = splitTooltipLines(text);
        renderTooltip(graphics, font, lines, mouseX, mouseY, screenWidth, screenHeight);
    }

    /**
     * Render tooltip from a component (splits its text by newlines).
     */
    public static void renderTooltip(GuiGraphics graphics, Font font, Component text, int mouseX, int mouseY,
                                     int screenWidth, int screenHeight) {
        List<Component> lines = splitTooltipLines(text.getString());
        renderTooltip(graphics, font, lines, mouseX, mouseY, screenWidth, screenHeight);
    }

    private static List<Component> splitTooltipLines(String text) {
        List<Component> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return lines;
        }
        // Turns real CRLF and CR line breaks, and the literal backslash escape sequences for them,
        // into plain newlines; CRLF is replaced before a lone CR so that one break does not become
        // two.
        String normalizedText = text
            .replace("\r\n", "\n")
            .replace("\r", "\n")
            .replace("\\r\\n", "\n")
            .replace("\\n", "\n");
        // String.split drops trailing empty strings, so text that ends in a newline adds no blank
        // last line.
        for (String line : normalizedText.split("\n")) {
            lines.add(Component.literal(line));
        }
        return lines;
    }
    
    private static void renderStyledTooltip(GuiGraphics graphics, Font font, List<Component> lines, 
                                           int x, int y, int width, int height) {
        graphics.pose().pushPose();
        // The depth offset of 400 draws the tooltip in front of most GUI elements; the matching
        // popPose at the end restores the transform.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        
        // Draw shadow
        graphics.fill(x + 2, y + 2, x + width + 2, y + height + 2, TOOLTIP_SHADOW);
        
        // Draw border glow
        graphics.fill(x - 1, y - 1, x + width + 1, y, TOOLTIP_BORDER_GLOW);
        // The glow forms a 1 pixel ring just outside the box, drawn before the background so only
        // the ring stays visible.
        graphics.fill(x - 1, y + height, x + width + 1, y + height + 1, TOOLTIP_BORDER_GLOW);
        graphics.fill(x - 1, y, x, y + height, TOOLTIP_BORDER_GLOW);
        graphics.fill(x + width, y, x + width + 1, y + height, TOOLTIP_BORDER_GLOW);
        
        // Fill background
        graphics.fill(x, y, x + width, y + height, TOOLTIP_BG);
        
        // Draw border
        graphics.fill(x, y, x + width, y + 1, TOOLTIP_BORDER);
        graphics.fill(x, y + height - 1, x + width, y + height, TOOLTIP_BORDER);
        graphics.fill(x, y, x + 1, y + height, TOOLTIP_BORDER);
        graphics.fill(x + width - 1, y, x + width, y + height, TOOLTIP_BORDER);
        
        // Draw header background (first line is the title)
        if (!lines.isEmpty()) {
            // The header band covers the title line, which is drawn at y + 3, and the separator
            // sits at y + 11, just above where the second line starts at y + 13.
            graphics.fill(x + 1, y + 1, x + width - 1, y + 11, HEADER_BG);
            // Draw separator line after header
            graphics.fill(x + 1, y + 11, x + width - 1, y + 12, SEPARATOR);
        }
        
        // Draw text
        int textY = y + 3;
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            // The title is centred in the box; for the widest line its offset comes to 8, the same
            // as the left margin of the other lines.
            if (i == 0) {
                // Title - gold colored, centered
                int textX = x + (width - font.width(line)) / 2;
                graphics.drawString(font, line, textX, textY, 0xFFFFD700, false);
            } else {
                // Regular text - light gray
                graphics.drawString(font, line, x + 8, textY, 0xFFE6EEF8, false);
            }
            // The 10 pixel step matches lineHeight in the height calculation, so the last line
            // ends inside the box.
            textY += 10;
        }
        
        graphics.pose().popPose();
    }
}
