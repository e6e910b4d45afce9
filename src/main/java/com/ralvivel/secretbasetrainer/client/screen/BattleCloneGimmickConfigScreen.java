/*
 * Client-side screen that lets the user switch Tera and Dynamax on or off for each team slot, then
 * hands the chosen slot sets back to the parent configuration screen. The constructor fills two
 * sets of 1-based slot numbers, either from the existing restriction or with every slot turned on.
 * init lays out one row of two toggle buttons per team member, plus Save and Cancel buttons.
 * render draws the panel and slot names at the same row offsets so the text lines up with the
 * buttons. Save passes the sets to the parent, and both Save and Cancel return to the parent
 * screen.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Sub-page for configuring which Pokémon can use Tera/Dynamax.
 * Shows each team slot with Tera and Dynamax toggle buttons.
 * All Pokémon start with both gimmicks ON unless a restriction is already configured.
 */
@Environment(EnvType.CLIENT)
public class BattleCloneGimmickConfigScreen extends Screen {
    /**
     * Colours are packed as ARGB ints through color(), so each component must be in the range
     * 0–255.
     */
    private static final int PANEL_BG = color(20, 25, 35, 245);
    private static final int HEADER_BG = color(30, 40, 60, 255);
    private static final int BORDER_COLOR = color(50, 70, 110, 255);
    private static final int BORDER_HIGHLIGHT = color(100, 140, 200, 255);

    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(200, 220, 240, 255);
    private static final int TEXT_DIM = color(140, 160, 180, 255);

    private final BattleCloneConfigScreen parent;
    private final List<TeamInfoPacket.PokemonSummary> team;

    /**
     * Each set holds 1-based slot numbers whose gimmick is on; LinkedHashSet keeps slots in the
     * order they were added or re-added by toggling.
     */
    private final Set<Integer> selectedTeraSlots = new LinkedHashSet<>();
    private final Set<Integer> selectedDynamaxSlots = new LinkedHashSet<>();

    /**
     * Cleared at the start of each init, so they only hold buttons from the current layout.
     */
    private final List<Button> teraButtons = new ArrayList<>();
    private final List<Button> dynamaxButtons = new ArrayList<>();

    /**
     * Panel geometry is computed in init and read by render, so render depends on init having run
     * first.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    public BattleCloneGimmickConfigScreen(BattleCloneConfigScreen parent,
            List<TeamInfoPacket.PokemonSummary> team,
            Set<Integer> currentTeraSlots,
            Set<Integer> currentDynamaxSlots,
            boolean teraRestrictionEnabled,
            boolean dynamaxRestrictionEnabled) {
        super(Component.translatable("gui.cobblemon-secret-base-trainer.gimmick.title"));
        this.parent = parent;
        this.team = team != null ? team : List.of();

        // With an empty team, both sets stay empty and only the empty-team message is shown.
        int teamSize = this.team.size();
        if (teamSize > 0) {
            // Only valid slots from an active restriction are kept. With 3 members and current
            // slots {2, 5, null}, the set becomes {2}. With no restriction, or a null set, the
            // result is {1, 2, 3}.
            if (teraRestrictionEnabled && currentTeraSlots != null) {
                for (Integer s : currentTeraSlots) {
                    if (s != null && s >= 1 && s <= teamSize) {
                        selectedTeraSlots.add(s);
                    }
                }
            } else {
                for (int i = 1; i <= teamSize; i++) {
                    selectedTeraSlots.add(i);
                }
            }

            if (dynamaxRestrictionEnabled && currentDynamaxSlots != null) {
                for (Integer s : currentDynamaxSlots) {
                    if (s != null && s >= 1 && s <= teamSize) {
                        selectedDynamaxSlots.add(s);
                    }
                }
            } else {
                for (int i = 1; i <= teamSize; i++) {
                    selectedDynamaxSlots.add(i);
                }
            }
        }
    }

    /**
     * Example: color(50, 70, 110, 255) gives 0xFF32466E. No masking is applied, so an out-of-range
     * component would spill into its neighbour.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    protected void init() {
        super.init();

        // At least one row is reserved so the empty-team message fits. For 6 members, the height
        // is 52 + 6*22 + 28 = 212.
        int teamRows = Math.max(1, team.size());
        panelWidth = 320;
        panelHeight = 52 + (teamRows * 22) + 28;

        // Centres the panel; on a screen smaller than the panel, these values go negative.
        panelX = (this.width - panelWidth) / 2;
        panelY = (this.height - panelHeight) / 2;

        int contentX = panelX + 10;
        int contentY = panelY + 30;
        int rowWidth = panelWidth - 20;

        teraButtons.clear();
        dynamaxButtons.clear();

        for (int i = 0; i < team.size(); i++) {
            // The slot is fixed per iteration so each lambda toggles its own 1-based slot,
            // matching the numbering in the sets.
            int slot = i + 1;
            int rowY = contentY + (i * 22);

            // Both toggles are right-aligned in the row. Tera spans rowWidth-110 to rowWidth-58
            // and Dynamax spans rowWidth-54 to rowWidth-2, leaving a 4px gap between them.
            Button teraButton = new CobblemonStyledButton(
                    contentX + rowWidth - 110,
                    rowY,
                    52,
                    16,
                    gimmickButtonLabel("gui.cobblemon-secret-base-trainer.gimmick.tera", selectedTeraSlots.contains(slot)),
                    button -> {
                        // The label is rebuilt from the set after toggling, so the button text
                        // always matches the stored state.
                        toggleSlot(selectedTeraSlots, slot);
                        button.setMessage(gimmickButtonLabel("gui.cobblemon-secret-base-trainer.gimmick.tera", selectedTeraSlots.contains(slot)));
                    }
            );
            teraButtons.add(teraButton);
            addRenderableWidget(teraButton);

            Button dynamaxButton = new CobblemonStyledButton(
                    contentX + rowWidth - 54,
                    rowY,
                    52,
                    16,
                    gimmickButtonLabel("gui.cobblemon-secret-base-trainer.gimmick.dynamax", selectedDynamaxSlots.contains(slot)),
                    button -> {
                        toggleSlot(selectedDynamaxSlots, slot);
                        button.setMessage(gimmickButtonLabel("gui.cobblemon-secret-base-trainer.gimmick.dynamax", selectedDynamaxSlots.contains(slot)));
                    }
            );
            dynamaxButtons.add(dynamaxButton);
            addRenderableWidget(dynamaxButton);
        }

        // With a panel width of 320, each button is (320-30)/2 = 145 wide. Save starts at
        // panelX+10 and Cancel at panelX+165, ending 10px from the right edge.
        int buttonsY = panelY + panelHeight - 20;
        int buttonWidth = (panelWidth - 30) / 2;

        addRenderableWidget(new CobblemonStyledButton(
                panelX + 10,
                buttonsY,
                buttonWidth,
                16,
                Component.translatable("gui.cobblemon-secret-base-trainer.gimmick.save"),
                button -> saveAndClose()
        ));

        addRenderableWidget(new CobblemonStyledButton(
                panelX + 20 + buttonWidth,
                buttonsY,
                buttonWidth,
                16,
                Component.translatable("gui.cobblemon-secret-base-trainer.gimmick.cancel"),
                button -> onClose()
        ));
    }

    /**
     * Fills the shared button format key with the gimmick name and a localized on/off word.
     */
    private Component gimmickButtonLabel(String typeKey, boolean enabled) {
        return Component.translatable("gui.cobblemon-secret-base-trainer.gimmick.button",
            Component.translatable(typeKey),
            Component.translatable(enabled ? "gui.cobblemon-secret-base-trainer.gimmick.on" : "gui.cobblemon-secret-base-trainer.gimmick.off"));
    }

    /**
     * The int slot is boxed to an Integer, so contains and remove match by value.
     */
    private void toggleSlot(Set<Integer> slots, int slot) {
        if (slots.contains(slot)) {
            slots.remove(slot);
        } else {
            slots.add(slot);
        }
    }

    private void saveAndClose() {
        // Passes these live sets themselves, not copies, together with the team size so the parent
        // can interpret the selection.
        parent.applyGimmickSlotSelections(selectedTeraSlots, selectedDynamaxSlots, team.size());
        onClose();
    }

    @Override
    public void onClose() {
        // The minecraft field is null until the screen has been opened, in which case closing does
        // nothing.
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen at alpha 160. Because renderBackground is emptied below, this is
        // the only backdrop.
        graphics.fill(0, 0, this.width, this.height, color(0, 0, 0, 160));

        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);

        graphics.fill(panelX + 2, panelY + 2, panelX + panelWidth - 2, panelY + 20, HEADER_BG);
        graphics.drawString(font, this.title, panelX + 10, panelY + 8, TEXT_PRIMARY, true);

        int contentX = panelX + 10;
        int contentY = panelY + 30;
        int rowWidth = panelWidth - 20;

        if (team.isEmpty()) {
            graphics.drawString(font,
                    Component.translatable("gui.cobblemon-secret-base-trainer.gimmick.empty"),
                    contentX,
                    contentY + 4,
                    TEXT_DIM,
                    false);
        } else {
            for (int i = 0; i < team.size(); i++) {
                TeamInfoPacket.PokemonSummary summary = team.get(i);
                // Uses the same 22px row step and the same contentY as init, so each name sits
                // beside its buttons.
                int rowY = contentY + (i * 22);

                graphics.fill(contentX, rowY, contentX + rowWidth, rowY + 16, color(25, 32, 45, 255));
                graphics.fill(contentX, rowY + 16, contentX + rowWidth, rowY + 17, BORDER_COLOR);

                // A blank or null nickname falls back to the localized species name.
                String name = summary.nickname() != null && !summary.nickname().isBlank()
                        ? summary.nickname()
                        : PokemonNameLocalization.localizeSpecies(summary.species());
                graphics.drawString(font, Component.literal((i + 1) + ". " + name), contentX + 4, rowY + 4, TEXT_SECONDARY, false);
            }
        }

        // Widgets are drawn last, so the buttons appear on top of the row fills.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so the default screen background does not draw over or duplicate the custom
     * dimming in render.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    /**
     * Draws a 2px border on all sides, then a 1px highlight along the inner top and left edges for
     * a bevel look.
     */
    private void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, PANEL_BG);

        graphics.fill(x, y, x + width, y + 2, BORDER_COLOR);
        graphics.fill(x, y + height - 2, x + width, y + height, BORDER_COLOR);
        graphics.fill(x, y, x + 2, y + height, BORDER_COLOR);
        graphics.fill(x + width - 2, y, x + width, y + height, BORDER_COLOR);

        graphics.fill(x + 2, y + 2, x + width - 2, y + 3, BORDER_HIGHLIGHT);
        graphics.fill(x + 2, y + 2, x + 3, y + height - 2, BORDER_HIGHLIGHT);
    }
}
