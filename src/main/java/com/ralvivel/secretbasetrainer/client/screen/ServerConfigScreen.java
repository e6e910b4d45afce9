/*
 * Edits the server's clone battle settings from a client screen: an XP multiplier stepped in
 * tenths from 0 to 1, and a stuck battle forfeit timeout with an on/off toggle and a duration
 * stepped by 5 seconds. init lays out the buttons inside a centred panel, and each button handler
 * changes the shared ServerConfig.get() instance. Every change is followed by saveConfig, which
 * writes the config to disk and sends the new values to the server. updateButtonLabels then
 * rebuilds the labels from the config, so the shown values always come from the config itself.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.network.UpdateServerConfigPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Server-side configuration screen for clone battle settings.
 */
public class ServerConfigScreen extends Screen {

    /**
     * Packs 0-255 channels into an ARGB int; for example color(0, 0, 0, 160) gives 0xA0000000,
     * which is negative as an int but is the bit pattern the fill calls expect.
     */
    private static int color(int r, int g, int b, int a) { return (a << 24) | (r << 16) | (g << 8) | b; }

    private static final int PANEL_BG = color( 50,  36,  24, 245);
    private static final int HEADER_BG = color( 72,  52,  34, 255);
    private static final int BORDER_COLOR = color(184, 140,  92, 255);
    private static final int BORDER_HIGHLIGHT = color(220, 176, 128, 255);
    private static final int ACCENT_GREEN = color(142, 196, 114, 255);
    private static final int TEXT_PRIMARY = color(245, 230, 200, 255);
    private static final int TEXT_SECONDARY = color(186, 208, 160, 255);
    private static final int TEXT_WARN = color(240, 230,  70, 255);
    private static final int TEXT_VALUE = color(240, 232,  70, 255);
    private static final int TEXT_ON = color( 60, 255,  60, 255);
    private static final int TEXT_OFF = color(255,  90,  90, 255);

    /**
     * Screen shown again by Done and by onClose.
     */
    private final Screen parent;

    /**
     * Panel bounds, recomputed on each init so they follow the window size; the draw methods read
     * them every frame.
     */
    private int panelX, panelY, panelWidth, panelHeight;

    private Button xpMinusButton;
    private Button xpValueButton;
    private Button xpPlusButton;
    private Button timeoutToggleButton;
    private Button timeoutMinusButton;
    private Button timeoutValueButton;
    private Button timeoutPlusButton;

    public ServerConfigScreen(Screen parent) {
        super(Component.literal("Battle Clone Config"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();

        // The panel is at most 560 wide and keeps a 30 pixel margin per side on narrow windows:
        // width 400 gives panelWidth 340 and panelX 30, width 1000 gives 560 and 220.
        panelWidth = Math.min(560, width - 60);
        panelHeight = 230;
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;

        int contentX = panelX + 16;
        int contentWidth = panelWidth - 32;
        int rowHeight = 22;
        int arrowWidth = 28;

        // Row 1: Clone Battle XP multiplier (full width)
        int rowY = panelY + 52;
        // Leaves room for two arrow buttons and two 4 pixel gaps; with contentWidth 528 the value
        // button is 464 wide and the plus button ends exactly at contentX + 528.
        int xpValueWidth = contentWidth - (arrowWidth * 2) - 8;
        xpMinusButton = addRenderableWidget(new CobblemonStyledButton(contentX, rowY, arrowWidth, rowHeight,
                Component.literal("◀"), button -> {
            // Each arrow press moves the multiplier by 0.1; setXpTenths clamps and saves, and the
            // labels are refreshed afterwards.
            setXpTenths(getXpTenths() - 1);
            updateButtonLabels();
        }));
        xpValueButton = addRenderableWidget(new CobblemonStyledButton(contentX + arrowWidth + 4, rowY, xpValueWidth, rowHeight,
                Component.empty(), button -> {
            // Clicking the value resets the multiplier to 10 tenths, shown as 100%.
            setXpTenths(10);
            updateButtonLabels();
        }));
        xpPlusButton = addRenderableWidget(new CobblemonStyledButton(contentX + arrowWidth + 4 + xpValueWidth + 4, rowY, arrowWidth, rowHeight,
                Component.literal("▶"), button -> {
            setXpTenths(getXpTenths() + 1);
            updateButtonLabels();
        }));

        // Row 2: Stuck battle timeout (toggle + duration)
        rowY += rowHeight + 8;
        int rowGap = 6;
        // Splits the row around a 6 pixel gap; contentWidth 528 gives 261 on each side, and with
        // an odd remainder, such as 529, the right side takes the extra pixel (261 and 262).
        int leftHalfWidth = (contentWidth - rowGap) / 2;
        int rightX = contentX + leftHalfWidth + rowGap;
        int rightWidth = contentWidth - leftHalfWidth - rowGap;
        int timeoutValueWidth = rightWidth - (arrowWidth * 2) - 8;

        timeoutToggleButton = addRenderableWidget(new CobblemonStyledButton(contentX, rowY, leftHalfWidth, rowHeight,
                Component.empty(), button -> {
            // This handler calls saveConfig itself because it changes the config directly instead
            // of through one of the saving setters below.
            boolean enabled = !ServerConfig.get().isStuckBattleTimeoutEnabled();
            ServerConfig.get().setStuckBattleTimeoutEnabled(enabled);
            saveConfig();
            updateButtonLabels();
        }));
        timeoutMinusButton = addRenderableWidget(new CobblemonStyledButton(rightX, rowY, arrowWidth, rowHeight,
                Component.literal("◀"), button -> {
            // Steps the duration by 5 seconds; setTimeoutSeconds clamps, so from 12 a press gives
            // 7, which is stored as 10.
            setTimeoutSeconds(getTimeoutSeconds() - 5);
            updateButtonLabels();
        }));
        timeoutValueButton = addRenderableWidget(new CobblemonStyledButton(rightX + arrowWidth + 4, rowY, timeoutValueWidth, rowHeight,
                Component.empty(), button -> {
            // Clicking the value resets the duration to 90 seconds.
            setTimeoutSeconds(90);
            updateButtonLabels();
        }));
        timeoutPlusButton = addRenderableWidget(new CobblemonStyledButton(rightX + arrowWidth + 4 + timeoutValueWidth + 4, rowY, arrowWidth, rowHeight,
                Component.literal("▶"), button -> {
            setTimeoutSeconds(getTimeoutSeconds() + 5);
            updateButtonLabels();
        }));

        // Done is centred horizontally and sits inside the footer band drawn by drawFooter.
        addRenderableWidget(new CobblemonStyledButton(panelX + (panelWidth - 130) / 2, panelY + panelHeight - 30, 130, 20,
                CommonComponents.GUI_DONE, button -> {
            if (minecraft != null) minecraft.setScreen(parent);
        }));

        // The value and toggle buttons were created with empty labels, so they get their text here
        // before the first frame.
        updateButtonLabels();
    }

    private int getXpTenths() {
        // Reads the multiplier as whole tenths, rounding half up: 0.75 becomes 8, so the next
        // arrow press snaps it to 0.7 or 0.9.
        return (int) Math.round(ServerConfig.get().getCloneBattleXpMultiplier() * 10.0);
    }

    private void setXpTenths(int value) {
        // Clamps to 0..10 tenths, so the stored multiplier stays within 0.0..1.0; it saves even
        // when clamping leaves the value unchanged.
        int clamped = Math.max(0, Math.min(10, value));
        ServerConfig.get().setCloneBattleXpMultiplier(clamped / 10.0);
        saveConfig();
    }

    private int getTimeoutSeconds() {
        return ServerConfig.get().getStuckBattleTimeoutSeconds();
    }

    private void setTimeoutSeconds(int value) {
        // Keeps the timeout between 10 seconds and one hour before storing and saving.
        int clamped = Math.max(10, Math.min(3600, value));
        ServerConfig.get().setStuckBattleTimeoutSeconds(clamped);
        saveConfig();
    }

    private void updateButtonLabels() {
        // Shows the multiplier as a percentage: 0.3 gives 3 tenths, shown as 30%.
        int xp = getXpTenths() * 10;
        xpValueButton.setMessage(Component.literal("Clone Battle XP Multiplier: ")
            .append(Component.literal(xp + "%").withColor(TEXT_VALUE)));

        boolean timeoutEnabled = ServerConfig.get().isStuckBattleTimeoutEnabled();
        timeoutToggleButton.setMessage(Component.literal("Forfeit Timeout: ")
            .append(Component.literal(timeoutEnabled ? "ON" : "OFF")
                .withColor(timeoutEnabled ? TEXT_ON : TEXT_OFF)));

        timeoutValueButton.setMessage(Component.literal(getTimeoutSeconds() + "s").withColor(TEXT_VALUE));

        // The duration buttons are disabled while the timeout is off, but the stored duration is
        // kept and still shown; the XP buttons are never disabled here.
        timeoutMinusButton.active = timeoutEnabled;
        timeoutValueButton.active = timeoutEnabled;
        timeoutPlusButton.active  = timeoutEnabled;
    }

    private void saveConfig() {
        Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
        // The disk write is skipped when no config directory is known.
        if (configDir != null) ServerConfig.save(configDir);
        // Sends all three current values, not just the changed one, and only while a connection
        // exists; saving to disk and sending do not depend on each other.
        if (minecraft != null && minecraft.getConnection() != null) {
            NetworkHelper.sendToServer(new UpdateServerConfigPacket(
                    ServerConfig.get().getCloneBattleXpMultiplier(),
                    ServerConfig.get().isStuckBattleTimeoutEnabled(),
                    ServerConfig.get().getStuckBattleTimeoutSeconds()));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole window with translucent black and draws panel, header and footer before
        // super.render, so the buttons are painted on top.
        graphics.fill(0, 0, width, height, color(0, 0, 0, 160));

        drawPanel(graphics);
        drawHeader(graphics);
        drawFooter(graphics);

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Suppress the default background
    }

    private void drawPanel(GuiGraphics graphics) {
        int x = panelX;
        int y = panelY;
        int width = panelWidth;
        int height = panelHeight;

        // A translucent one pixel outline behind the panel, then a bevel: lighter border on top
        // and left, darker on bottom and right, and an inner highlight line along top and left.
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, color(0, 0, 0, 90));
        graphics.fill(x, y, x + width, y + height, PANEL_BG);
        graphics.fill(x, y, x + width, y + 2, BORDER_COLOR);
        graphics.fill(x, y + height - 2, x + width, y + height, color(96, 70, 46, 255));
        graphics.fill(x, y, x + 2, y + height, BORDER_COLOR);
        graphics.fill(x + width - 2, y, x + width, y + height, color(96, 70, 46, 255));
        graphics.fill(x + 2, y + 2, x + width - 2, y + 3, BORDER_HIGHLIGHT);
        graphics.fill(x + 2, y + 2, x + 3, y + height - 2, BORDER_HIGHLIGHT);
    }

    private void drawHeader(GuiGraphics graphics) {
        int x = panelX;
        int y = panelY;
        int width = panelWidth;

        // Header band spans y+2 to y+34, with a darker strip over its last four pixels.
        graphics.fill(x + 2, y + 2, x + width - 2, y + 34, HEADER_BG);
        graphics.fill(x + 2, y + 30, x + width - 2, y + 34, color(60, 44, 30, 255));

        graphics.drawString(font, title, x + 16, y + 9, TEXT_PRIMARY, true);
        graphics.drawString(font, "Server-side settings", x + 16, y + 21, TEXT_SECONDARY, false);

        // Placed 98 pixels in from the panel's right edge.
        graphics.drawString(font, "⚠ Server-side", x + width - 98, y + 13, TEXT_WARN, false);
        graphics.fill(x + 10, y + 34, x + width - 10, y + 35, BORDER_COLOR);
    }

    private void drawFooter(GuiGraphics graphics) {
        int x = panelX;
        int y = panelY;
        int width = panelWidth;
        int height = panelHeight;

        // Footer band covers the bottom 44 pixels and holds the Done button, which starts 30
        // pixels above the bottom.
        int top = y + height - 44;
        graphics.fill(x + 2, top, x + width - 2, y + height - 2, color(40, 29, 20, 220));
        graphics.fill(x + 10, top, x + width - 10, top + 1, color(152, 118, 78, 120));
        graphics.fill(x + width / 2 - 60, top, x + width / 2 + 60, top + 1, color(130, 176, 102, 105));

        // Thin divider at y+75, between the XP row (y+52 to y+74) and the timeout row, which
        // starts at y+82.
        graphics.fill(x + 10, y + 75, x + width - 10, y + 76, color(95, 72, 50, 90));
    }

    @Override
    public void onClose() {
        // Escape returns to the parent screen instead of closing every screen.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running in single player while this screen is open.
        return false;
    }

}
