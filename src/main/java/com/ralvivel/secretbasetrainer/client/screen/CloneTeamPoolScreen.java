/*
 * A modal list screen where the user ticks saved team names into a pool. The constructor copies
 * the incoming selection and reads the saved teams once. init sizes and centres a panel for up to
 * ten rows and adds All, None and Done buttons. render draws the rows from scrollOffset onward and
 * records the row under the mouse in hoveredSlot, which mouseClicked then uses to toggle that
 * team's name. Done hands a copy of the selection to onSave and returns to the parent screen,
 * while onClose returns to the parent without calling onSave.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public class CloneTeamPoolScreen extends Screen {
    private final Screen parent;
    private final Consumer<Set<String>> onSave;
    /**
     * Insertion-ordered working copy of the caller's selection, so edits made here reach the
     * caller only through onSave.
     */
    private final Set<String> selected;
    /**
     * Read once when the screen is built and not refreshed while it is open; entries or their
     * names may be null, and those are never added to the selection.
     */
    private final List<SavedTeamsManager.SavedTeam> savedTeams;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int scrollOffset = 0;
    /**
     * Absolute index into savedTeams, not the visible row number, or -1 when no row is under the
     * mouse; it is rebuilt on every render, so a click acts on the row hovered in the last frame.
     */
    private int hoveredSlot = -1;

    private static final int SLOT_HEIGHT = 18;
    private static final int MAX_VISIBLE = 10;

    public CloneTeamPoolScreen(Screen parent, Set<String> selected, Consumer<Set<String>> onSave) {
        super(Component.translatable("gui.cobblemon-secret-base-trainer.config.manage_pool_title"));
        this.parent = parent;
        this.onSave = onSave;
        this.selected = new LinkedHashSet<>(selected);
        this.savedTeams = SavedTeamsManager.getSavedTeams();
    }

    @Override
    protected void init() {
        super.init();
        this.panelWidth = 300;
        // Clamps the row count to the range 1 to MAX_VISIBLE so an empty list still reserves one
        // row for the empty message: 0 teams gives 1, 3 gives 3, 25 gives 10.
        int listCount = Math.min(MAX_VISIBLE, Math.max(1, savedTeams.size()));
        // The height is the title area, 22 more pixels, the rows, then 24 for the button strip;
        // for 3 teams that is 32 + 22 + 54 + 24 = 132.
        this.panelHeight = 32 + 22 + (listCount * SLOT_HEIGHT) + 24;
        this.panelX = (this.width - panelWidth) / 2;
        this.panelY = (this.height - panelHeight) / 2;

        // Places the buttons 20 pixels above the bottom edge, inside the 24 pixel strip reserved
        // for them.
        int buttonY = panelY + panelHeight - 20;
        // All replaces the selection with every non-null saved team name, so names that are no
        // longer saved are dropped from the pool.
        this.addRenderableWidget(new CobblemonStyledButton(panelX + 8, buttonY, 90, 16,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.pool_all"), b -> {
                selected.clear();
                for (SavedTeamsManager.SavedTeam team : savedTeams) {
                    if (team != null && team.name != null) selected.add(team.name);
                }
            }));
        this.addRenderableWidget(new CobblemonStyledButton(panelX + panelWidth - 98, buttonY, 90, 16,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.pool_none"), b -> selected.clear()));
        // Done passes a fresh copy, so the receiver never shares this screen's working set.
        this.addRenderableWidget(new CobblemonStyledButton(panelX + 104, buttonY, 90, 16,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.pool_done"), b -> {
                onSave.accept(new LinkedHashSet<>(selected));
                if (minecraft != null) minecraft.setScreen(parent);
            }));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button toggles, and only when the last render left a valid index in
        // hoveredSlot.
        if (button == 0 && hoveredSlot >= 0 && hoveredSlot < savedTeams.size()) {
            SavedTeamsManager.SavedTeam team = savedTeams.get(hoveredSlot);
            if (team != null && team.name != null) {
                if (selected.contains(team.name)) selected.remove(team.name);
                else selected.add(team.name);
                // Returning true consumes the click so it is not also passed to the widgets.
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is active only when the list overflows the ten visible rows, with scrollOffset
        // kept between 0 and size minus 10; for 14 teams that is 0 to 4. A positive scrollY moves
        // up.
        if (savedTeams.size() > MAX_VISIBLE) {
            if (scrollY > 0 && scrollOffset > 0) {
                scrollOffset--;
                return true;
            }
            if (scrollY < 0 && scrollOffset + MAX_VISIBLE < savedTeams.size()) {
                scrollOffset++;
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xA0000000);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xF0141923);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF32466E);
        graphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);
        graphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF32466E);
        graphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);

        graphics.drawString(font, this.title, panelX + 8, panelY + 8, 0xFFFFFFFF, true);
        graphics.drawString(font, Component.translatable("gui.cobblemon-secret-base-trainer.config.pool_subtitle"), panelX + 8, panelY + 20, 0xFFB0C0D8, false);

        int listY = panelY + 34;
        hoveredSlot = -1;
        if (savedTeams.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.cobblemon-secret-base-trainer.config.pool_empty"), panelX + 8, listY, 0xFF9AA6B8, false);
        } else {
            // The number of rows drawn is the smaller of ten and the entries left after the
            // offset, so the last page never reads past the end of the list.
            int visible = Math.min(MAX_VISIBLE, savedTeams.size() - scrollOffset);
            for (int i = 0; i < visible; i++) {
                int idx = scrollOffset + i;
                SavedTeamsManager.SavedTeam team = savedTeams.get(idx);
                int y = listY + (i * SLOT_HEIGHT);
                // The hit area leaves out the 2 pixel gap under each row, so the mouse over a gap
                // hovers nothing.
                boolean hovered = mouseX >= panelX + 8 && mouseX < panelX + panelWidth - 8
                    && mouseY >= y && mouseY < y + SLOT_HEIGHT - 2;
                // Stores idx rather than i, so mouseClicked can index savedTeams directly.
                if (hovered) hoveredSlot = idx;
                int bg = hovered ? 0xFF2C3D5E : 0xFF1D2535;
                graphics.fill(panelX + 8, y, panelX + panelWidth - 8, y + SLOT_HEIGHT - 2, bg);
                boolean isSelected = team != null && team.name != null && selected.contains(team.name);
                String marker = isSelected ? "[x] " : "[ ] ";
                String name = team != null && team.name != null ? team.name
                    : Component.translatable("gui.cobblemon-secret-base-trainer.config.pool_unnamed").getString();
                graphics.drawString(font, marker + name, panelX + 12, y + 5, 0xFFFFFFFF, false);
            }
        }

        // The buttons are drawn after the panel so they appear on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty because render paints its own dimming overlay over the whole screen.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
