/*
 * Shows a centred modal listing the saved teams read from SavedTeamsManager when the screen is
 * built, six rows at a time, for the trainer identified by entityId. init sizes and centres the
 * panel and adds the cancel button. render draws the panel and the visible rows through
 * drawTeamSlot, and records which row the mouse is over in hoveredSlot. mouseClicked relies on
 * that value from the last frame either to delete that row's team or to send its stored JSON to
 * the server in a LoadTeamPacket and go back to the parent screen. Mouse scrolling shifts the
 * visible window one row at a time.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;
import com.ralvivel.secretbasetrainer.network.LoadTeamPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen for selecting a saved team to load into a trainer.
 */
@Environment(EnvType.CLIENT)
public class LoadTeamScreen extends Screen {
    
    // Cobblemon-style colors (ARGB format: 0xAARRGGBB)
    private static int color(int r, int g, int b, int a) {
        // Packs the four channels as ARGB; shifting alpha by 24 makes values above 127 negative
        // ints, which is the expected form, e.g. color(0, 0, 0, 190) is 0xBE000000.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    private static final int PANEL_BG = color(22, 28, 40, 250);
    private static final int HEADER_BG = color(35, 48, 70, 255);
    private static final int HEADER_GRADIENT = color(28, 38, 58, 255);
    private static final int SLOT_BG = color(28, 36, 52, 255);
    private static final int SLOT_HOVER = color(40, 55, 85, 255);
    private static final int SLOT_BORDER = color(55, 80, 125, 255);
    private static final int SLOT_BORDER_GLOW = color(75, 110, 170, 180);
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(210, 230, 250, 255);
    private static final int TEXT_DIM = color(150, 175, 200, 255);
    private static final int ACCENT_COLOR = color(130, 190, 255, 255);
    private static final int DELETE_COLOR = color(255, 110, 130, 255);
    private static final int PANEL_SHADOW = color(10, 15, 25, 200);
    
    private final Screen parent;
    private final int entityId;
    /**
     * Not final because a delete in mouseClicked re-reads the list from SavedTeamsManager.
     */
    private List<SavedTeamsManager.SavedTeam> savedTeams;
    
    private int panelX, panelY;
    private int panelWidth, panelHeight;
    /**
     * scrollOffset is the savedTeams index of the first visible row; hoveredSlot is an absolute
     * index into savedTeams, or -1 for none, and is written only by render.
     */
    private int scrollOffset = 0;
    private int hoveredSlot = -1;

    private static final int SLOT_HEIGHT = 32;
    private static final int MAX_VISIBLE = 6;

    public LoadTeamScreen(Screen parent, int entityId) {
        super(Component.translatable("gui.cobblemon-secret-base-trainer.load_team.title"));
        this.parent = parent;
        this.entityId = entityId;
        this.savedTeams = SavedTeamsManager.getSavedTeams();
    }
    
    @Override
    protected void init() {
        super.init();
        
        // Panel dimensions - compact
        panelWidth = 260;
        // Header area plus one 32 px row per visible team plus the footer, e.g. 3 teams give 44 +
        // 96 + 24 = 164, and 6 or more teams cap at 44 + 192 + 24 = 260; an empty list uses a
        // fixed 100 instead.
        panelHeight = 44 + Math.min(savedTeams.size(), MAX_VISIBLE) * SLOT_HEIGHT + 24;
        if (savedTeams.isEmpty()) {
            panelHeight = 100;
        }
        
        panelX = (this.width - panelWidth) / 2;
        panelY = (this.height - panelHeight) / 2;
        
        // Cancel button styled
        this.addRenderableWidget(new CobblemonStyledButton(
            panelX + (panelWidth / 2) - 35, panelY + panelHeight - 20, 70, 16,
            Component.translatable("gui.cobblemon-secret-base-trainer.load_team.cancel"),
            btn -> onClose()
        ));
    }
    
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dark overlay
        graphics.fill(0, 0, this.width, this.height, color(0, 0, 0, 190));
        
        // Panel shadow
        graphics.fill(panelX - 2, panelY - 2, panelX + panelWidth + 2, panelY + panelHeight + 2, PANEL_SHADOW);
        
        // Main panel background
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_BG);
        
        // Panel glow border
        graphics.fill(panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY, SLOT_BORDER_GLOW);
        // The glow frame lies 1 px outside the panel on all four sides, while the inner border
        // below lies on the panel's outermost 1 px.
        graphics.fill(panelX - 1, panelY + panelHeight, panelX + panelWidth + 1, panelY + panelHeight + 1, SLOT_BORDER_GLOW);
        graphics.fill(panelX - 1, panelY, panelX, panelY + panelHeight, SLOT_BORDER_GLOW);
        graphics.fill(panelX + panelWidth, panelY, panelX + panelWidth + 1, panelY + panelHeight, SLOT_BORDER_GLOW);
        
        // Panel inner border
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, SLOT_BORDER);
        graphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, SLOT_BORDER);
        graphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, SLOT_BORDER);
        graphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, SLOT_BORDER);
        
        // Header with gradient
        graphics.fill(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 12, HEADER_BG);
        graphics.fill(panelX + 1, panelY + 12, panelX + panelWidth - 1, panelY + 24, HEADER_GRADIENT);
        
        // Header separator
        graphics.fill(panelX + 1, panelY + 24, panelX + panelWidth - 1, panelY + 25, SLOT_BORDER);
        graphics.fill(panelX + 1, panelY + 25, panelX + panelWidth - 1, panelY + 26, SLOT_BORDER_GLOW);
        
        // Title with shadow
        String title = "Load Saved Team";
        int titleX = panelX + (panelWidth - this.font.width(title)) / 2;
        // Drop shadow drawn one pixel right and down in translucent black before the white title.
        graphics.drawString(this.font, title, titleX + 1, panelY + 9, color(0, 0, 0, 180), false);
        graphics.drawString(this.font, title, titleX, panelY + 8, TEXT_PRIMARY, true);
        
        // Content area
        if (savedTeams.isEmpty()) {
            String noTeams = "📁 No saved teams found";
            int noTeamsX = panelX + (panelWidth - this.font.width(noTeams)) / 2;
            graphics.drawString(this.font, noTeams, noTeamsX + 1, panelY + 46, color(0, 0, 0, 140), false);
            graphics.drawString(this.font, noTeams, noTeamsX, panelY + 45, TEXT_DIM, false);
        } else {
            // Rows start 30 px below the top, just under the header and its separator ending at 26
            // px.
            int slotY = panelY + 30;
            // Cleared every frame so a hover from an earlier frame does not survive once the mouse
            // leaves all rows.
            hoveredSlot = -1;
            
            // Number of rows drawn from the offset, e.g. 8 teams with scrollOffset 2 give min(6,
            // 6) = 6 rows, indices 2 to 7.
            int visibleCount = Math.min(savedTeams.size() - scrollOffset, MAX_VISIBLE);
            for (int i = 0; i < visibleCount; i++) {
                int teamIndex = i + scrollOffset;
                SavedTeamsManager.SavedTeam team = savedTeams.get(teamIndex);
                
                // The hit box skips the 2 px gap at the bottom of each 32 px row and the 6 px side
                // insets, matching the slot drawn by drawTeamSlot.
                boolean hovered = mouseX >= panelX + 6 && mouseX < panelX + panelWidth - 6 &&
                                  mouseY >= slotY && mouseY < slotY + SLOT_HEIGHT - 2;
                
                if (hovered) {
                    hoveredSlot = teamIndex;
                }
                
                drawTeamSlot(graphics, panelX + 6, slotY, panelWidth - 12, team, hovered, mouseX, mouseY);
                slotY += SLOT_HEIGHT;
            }
            
            // Scroll indicator
            if (scrollOffset > 0) {
                graphics.drawString(this.font, "▲", panelX + panelWidth - 16, panelY + 30, ACCENT_COLOR, false);
            }
            // The down arrow appears while teams remain below the window, e.g. 8 teams at offset 1
            // give 1 + 6 < 8.
            if (scrollOffset + MAX_VISIBLE < savedTeams.size()) {
                graphics.drawString(this.font, "▼", panelX + panelWidth - 16, panelY + panelHeight - 36, ACCENT_COLOR, false);
            }
        }
        
        // Draws the added widgets, the cancel button here, on top of the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }
    
    private void drawTeamSlot(GuiGraphics graphics, int x, int y, int width, 
                               SavedTeamsManager.SavedTeam team, boolean hovered,
                               int mouseX, int mouseY) {
        // Slot shadow
        graphics.fill(x + 1, y + 1, x + width + 1, y + SLOT_HEIGHT - 1, color(10, 15, 25, 140));
        
        // Slot background with gradient
        int bgColor = hovered ? SLOT_HOVER : SLOT_BG;
        graphics.fill(x, y, x + width, y + 16, bgColor);
        // The top 16 px use the base colour and the rest is darkened by 8 per channel for a
        // two-step gradient.
        graphics.fill(x, y + 16, x + width, y + SLOT_HEIGHT - 2, darkenColor(bgColor, 8));
        
        // Slot border
        graphics.fill(x, y, x + width, y + 1, SLOT_BORDER);
        if (hovered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y, SLOT_BORDER_GLOW);
        }
        graphics.fill(x, y + SLOT_HEIGHT - 3, x + width, y + SLOT_HEIGHT - 2, SLOT_BORDER);
        
        // Team name
        graphics.drawString(this.font, team.name, x + 5, y + 5, color(0, 0, 0, 140), false);
        graphics.drawString(this.font, team.name, x + 4, y + 4, TEXT_PRIMARY, false);
        
        // Pokemon count badge
        String countText = team.pokemon.size() + " Pokémon";
        // Badge width is the text width plus 4 px padding on each side.
        int badgeWidth = this.font.width(countText) + 8;
        int badgeX = x + 4;
        int badgeY = y + 17;
        graphics.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + 11, color(50, 75, 115, 255));
        graphics.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + 3, color(70, 100, 150, 255));
        graphics.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + 1, color(90, 130, 190, 255));
        graphics.drawString(this.font, countText, badgeX + 4, badgeY + 2, TEXT_PRIMARY, false);
        
        // Date
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        String dateText = "⏱ " + sdf.format(new Date(team.savedAt));
        // Right-aligned 28 px from the slot's right edge, leaving room for the delete button.
        int dateX = x + width - this.font.width(dateText) - 28;
        graphics.drawString(this.font, dateText, dateX + 1, y + 5, color(0, 0, 0, 140), false);
        graphics.drawString(this.font, dateText, dateX, y + 4, TEXT_DIM, false);
        
        // Delete button
        int deleteX = x + width - 20;
        int deleteY = y + 8;
        boolean deleteHovered = mouseX >= deleteX && mouseX < deleteX + 16 &&
                                mouseY >= deleteY && mouseY < deleteY + 16;
        
        if (deleteHovered) {
            graphics.fill(deleteX - 1, deleteY - 1, deleteX + 17, deleteY + 17, color(255, 80, 100, 60));
            graphics.fill(deleteX, deleteY, deleteX + 16, deleteY + 16, color(200, 60, 80, 255));
        } else {
            graphics.fill(deleteX, deleteY, deleteX + 16, deleteY + 16, color(120, 50, 60, 200));
        }
        graphics.fill(deleteX, deleteY, deleteX + 16, deleteY + 1, deleteHovered ? color(255, 120, 140, 255) : DELETE_COLOR);
        graphics.fill(deleteX, deleteY + 15, deleteX + 16, deleteY + 16, darkenColor(DELETE_COLOR, 40));
        graphics.drawString(this.font, "✕", deleteX + 4, deleteY + 4, deleteHovered ? 0xFFFFFFFF : 0xFFFFAAAA, false);
    }
    
    /**
     * Subtracts amount from each RGB channel, clamping at 0 and keeping alpha, e.g. SLOT_BG (28,
     * 36, 52) darkened by 8 becomes (20, 28, 44).
     */
    private static int darkenColor(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button acts, and only on the row render marked as hovered in the latest
        // frame.
        if (button == 0 && hoveredSlot >= 0 && hoveredSlot < savedTeams.size()) {
            SavedTeamsManager.SavedTeam team = savedTeams.get(hoveredSlot);
            
            // Check if delete button was clicked
            int slotY = panelY + 30 + (hoveredSlot - scrollOffset) * SLOT_HEIGHT;
            int deleteX = panelX + 6 + panelWidth - 12 - 20;
            int deleteY = slotY + 8;
            
            if (mouseX >= deleteX && mouseX < deleteX + 16 &&
                mouseY >= deleteY && mouseY < deleteY + 16) {
                // Delete this team
                SavedTeamsManager.deleteTeam(team.name);
                // Re-reads the list so row indices match the stored teams; hoveredSlot keeps its
                // old index until the next render resets it.
                savedTeams = SavedTeamsManager.getSavedTeams();
                // Adjust scroll if needed
                if (scrollOffset + MAX_VISIBLE > savedTeams.size()) {
                    // Once the window runs past the end it jumps back to the last full page, or 0
                    // if MAX_VISIBLE or fewer teams remain.
                    scrollOffset = Math.max(0, savedTeams.size() - MAX_VISIBLE);
                }
                return true;
            }
            
            // Load this team - send the stored JSON to the server
            List<String> pokemonJsonList = team.pokemonJson != null ? team.pokemonJson : new ArrayList<>();
            NetworkHelper.sendToServer(new LoadTeamPacket(entityId, pokemonJsonList));
            
            // Update TeamViewScreen if it's the parent
            if (parent instanceof TeamViewScreen teamViewScreen) {
                if (team.pokemon != null) {
                    teamViewScreen.updateTeam(team.pokemon);
                }
            }
            
            // Show feedback
            if (this.minecraft != null && this.minecraft.player != null) {
                // The § code colours the text green, and the true flag shows the message above the
                // hotbar rather than in chat.
                this.minecraft.player.displayClientMessage(
                    Component.literal("§aLoaded team: " + team.name), 
                    true
                );
            }
            
            onClose();
            return true;
        }
        
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll is consumed only when there are more than six teams; positive scrollY moves the
        // window up and negative moves it down, within the list's bounds.
        if (savedTeams.size() > MAX_VISIBLE) {
            if (scrollY > 0 && scrollOffset > 0) {
                scrollOffset--;
            } else if (scrollY < 0 && scrollOffset + MAX_VISIBLE < savedTeams.size()) {
                scrollOffset++;
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    
    @Override
    public void onClose() {
        if (this.minecraft != null) {
            // Returns to the screen that opened this one instead of closing all screens.
            this.minecraft.setScreen(parent);
        }
    }
    
    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
    
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Custom overlay is drawn in render()
    }
}
