// Stand-in for Minecraft's Style (host stub for building and testing the mod; not the real library).
package net.minecraft.network.chat;

import java.util.EnumSet;
import net.minecraft.ChatFormatting;

/** Immutable set of formattings; at most one color. */
public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class), null);
    private final EnumSet<ChatFormatting> formats;
    private final Integer rgb;

    private Style(EnumSet<ChatFormatting> formats, Integer rgb) {
        this.formats = formats;
        this.rgb = rgb;
    }

    /** An RGB color (0xRRGGBB); it replaces a formatting color. */
    public Style withColor(int rgb) {
        EnumSet<ChatFormatting> next = EnumSet.copyOf(formats);
        next.removeIf(ChatFormatting::isColor);
        return new Style(next, rgb & 0xFFFFFF);
    }

    /** Host: the RGB color set with withColor, or null. */
    public Integer getRgb() { return rgb; }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        EnumSet<ChatFormatting> next = EnumSet.copyOf(formats);
        if (format.isColor()) {
            next.removeIf(ChatFormatting::isColor);
        }
        next.add(format);
        return new Style(next, format.isColor() ? null : rgb);
    }

    public ChatFormatting getColor() {
        return formats.stream().filter(ChatFormatting::isColor).findFirst().orElse(null);
    }

    @Override
    public boolean equals(Object o) { return o instanceof Style s && s.formats.equals(formats) && java.util.Objects.equals(s.rgb, rgb); }

    @Override
    public int hashCode() { return 31 * formats.hashCode() + java.util.Objects.hashCode(rgb); }
}
