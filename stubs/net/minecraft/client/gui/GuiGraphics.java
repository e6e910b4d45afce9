// Stand-in for Minecraft's GuiGraphics (host stub for building and testing the mod; not the real library).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Drawing does nothing in the host but record the text drawn (drawn()); the pose stack still tracks push/pop. drawString returns the end x. */
public class GuiGraphics {
    private final java.util.List<String> drawn = new java.util.ArrayList<>();

    /** Host: every text drawn through this graphics, in order (what the player would read). */
    public java.util.List<String> drawn() { return drawn; }

    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public void flush() {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { drawn.add(text); return x + font.width(text); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { drawn.add(text.getString()); return x + font.width(text); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { drawn.add(text.getString()); return x + font.width(text); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
    }
}
