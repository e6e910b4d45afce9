/*
 * Draws a centered modal panel listing a clone's team as one slot per summary, with a Save, Close
 * and Load button row, and swaps that row for a small name dialog when saving. init computes the
 * panel geometry from the screen size and team length, and refreshWidgets rebuilds whichever
 * widget set the showingSaveDialog flag selects. The same flag tells render whether to paint the
 * dialog overlay, so the flag, the widgets and the drawing stay in step. Confirming the dialog
 * with a non-blank name and a non-negative entity id records a pending save in FullTeamDataHandler
 * and sends a RequestFullTeamPacket to the server. updateTeam swaps in a new list later and needs
 * the screen height that init has already set.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.RequestFullTeamPacket;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * GUI panel showing a clone's team with names, levels, abilities, types and held items.
 * Has save, close and load buttons; saving asks for a name in a small dialog.
 */
@Environment(EnvType.CLIENT)
public class TeamViewScreen extends Screen {

    // Color palette
    private static int color(int r, int g, int b, int a) { return (a << 24) | (r << 16) | (g << 8) | b; }
    /**
     * Palette values are packed ARGB ints built by color(), which shifts alpha into bits 24 to 31,
     * red into 16 to 23, green into 8 to 15 and blue into 0 to 7 without masking, so every channel
     * must stay within 0 to 255 or it spills into its neighbour; for example color(255, 255, 255,
     * 255) gives 0xFFFFFFFF.
     */
    private static final int PANEL_BG = color(22, 28, 40, 250);
    private static final int HEADER_BG = color(35, 48, 70, 255);
    private static final int HEADER_GRADIENT = color(28, 38, 58, 255);
    private static final int SLOT_BG = color(28, 36, 52, 255);
    private static final int SLOT_BORDER = color(55, 80, 125, 255);
    private static final int SLOT_BORDER_GLOW = color(75, 110, 170, 180);
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(210, 230, 250, 255);
    private static final int TEXT_DIM = color(150, 175, 200, 255);
    private static final int ACCENT_COLOR = color(130, 190, 255, 255);
    private static final int PANEL_SHADOW = color(10, 15, 25, 200);
    
    // Type badge colors
    private static final Map<String, Integer> TYPE_COLORS = new HashMap<>();
    static {
        // Keys are lowercase because drawPokemonSlot lowercases the type string before the lookup;
        // a type missing from this map falls back to TEXT_SECONDARY as its badge color.
        TYPE_COLORS.put("normal", color(0xA8, 0xA8, 0x78, 255));
        TYPE_COLORS.put("fire", color(0xF0, 0x80, 0x30, 255));
        TYPE_COLORS.put("water", color(0x68, 0x90, 0xF0, 255));
        TYPE_COLORS.put("electric", color(0xF8, 0xD0, 0x30, 255));
        TYPE_COLORS.put("grass", color(0x78, 0xC8, 0x50, 255));
        TYPE_COLORS.put("ice", color(0x98, 0xD8, 0xD8, 255));
        TYPE_COLORS.put("fighting", color(0xC0, 0x30, 0x28, 255));
        TYPE_COLORS.put("poison", color(0xA0, 0x40, 0xA0, 255));
        TYPE_COLORS.put("ground", color(0xE0, 0xC0, 0x68, 255));
        TYPE_COLORS.put("flying", color(0xA8, 0x90, 0xF0, 255));
        TYPE_COLORS.put("psychic", color(0xF8, 0x58, 0x88, 255));
        TYPE_COLORS.put("bug", color(0xA8, 0xB8, 0x20, 255));
        TYPE_COLORS.put("rock", color(0xB8, 0xA0, 0x38, 255));
        TYPE_COLORS.put("ghost", color(0x70, 0x58, 0x98, 255));
        TYPE_COLORS.put("dragon", color(0x70, 0x38, 0xF8, 255));
        TYPE_COLORS.put("dark", color(0x70, 0x58, 0x48, 255));
        TYPE_COLORS.put("steel", color(0xB8, 0xB8, 0xD0, 255));
        TYPE_COLORS.put("fairy", color(0xEE, 0x99, 0xAC, 255));
    }

    /**
     * Screen restored by onClose; a null parent there leaves no screen open.
     */
    private final Screen parent;
    private final String cloneName;
    /**
     * Not final because updateTeam replaces the list; the panel height, the header count and the
     * slot loop all read its current size.
     */
    private List<TeamInfoPacket.PokemonSummary> team;
    private final int entityId;

    /**
     * Set in init and partly in updateTeam; render, drawPokemonSlot placement and the button row
     * all derive their positions from these four values.
     */
    private int panelX, panelY, panelWidth, panelHeight;
    /**
     * Chooses which widget set refreshWidgets builds and whether render paints the dialog overlay;
     * it is only changed by showSaveDialog and the dialog's two buttons.
     */
    private boolean showingSaveDialog = false;
    /**
     * Recreated each time refreshWidgets builds the dialog, and only read by the dialog's Save
     * button, so it is never used while the dialog is closed.
     */
    private EditBox saveNameField;

    /**
     * The entity id is sent with the full-team request and passed to LoadTeamScreen; a negative id
     * turns the dialog's Save into a plain close.
     */
    public TeamViewScreen(Screen parent, String cloneName, List<TeamInfoPacket.PokemonSummary> team, int entityId) {
        super(Component.translatable("gui.cobblemon-secret-base-trainer.team.title"));
        this.parent = parent;
        this.cloneName = cloneName;
        this.team = team;
        this.entityId = entityId;
    }

    /** Update the team data and refresh the display */
    public void updateTeam(List<TeamInfoPacket.PokemonSummary> newTeam) {
        // Only the vertical layout changes with team size, so panelX and panelWidth keep the
        // values init gave them.
        this.team = newTeam;
        // Recalculate panel dimensions
        this.panelHeight = 44 + team.size() * 36 + 40;
        // Uses the height field set when the screen was initialized, so this must not be called
        // before init; with six members the panel is 44 + 6 * 36 + 40 = 300 high, and on a
        // 240-high screen panelY becomes -30 and the top is cut off.
        this.panelY = (height - panelHeight) / 2;
        refreshWidgets();
    }

    /** Constructor without an entity id (saving is then disabled) */
    public TeamViewScreen(Screen parent, String cloneName, List<TeamInfoPacket.PokemonSummary> team) {
        // Passes -1, which fails the entityId >= 0 check in the dialog's Save handler, so no
        // pending save is recorded and no packet is sent.
        this(parent, cloneName, team, -1);
    }

    @Override
    protected void init() {
        // Runs when the screen opens and again on every resize, rebuilding the main button row
        // from the current width and height (or the save dialog, if it is open). These three
        // buttons must stay identical to the else-branch of refreshWidgets.
        super.init();

        // Fixed width; each slot is drawn 6 pixels in from both sides, leaving 228 pixels of slot
        // width.
        panelWidth = 240;
        // 44 pixels cover the header and padding above the first slot, 36 per slot matches the
        // step in render's slot loop, and 40 leaves room for the 14-high button row placed 36
        // above the bottom edge.
        panelHeight = 44 + team.size() * 36 + 40; // header + slots + button row
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;

        // Centered button row
        int btnWidth = 56;
        // With six members this is panelY + 264, while the last slot ends at panelY + 30 + 5 * 36
        // + 35 = panelY + 245, so the row clears the slots for any team length.
        int btnY = panelY + panelHeight - 36;
        int spacing = 6;
        int totalBtnWidth = btnWidth * 3 + spacing * 2;
        // Three 56-wide buttons plus two 6-pixel gaps make 180 pixels, so the row starts (240 -
        // 180) / 2 = 30 pixels in from the panel's left edge.
        int startX = panelX + (panelWidth - totalBtnWidth) / 2;

        // Save button (left)
        addRenderableWidget(new CobblemonStyledButton(
            startX, btnY, btnWidth, 14,
            Component.translatable("gui.cobblemon-secret-base-trainer.team.save"),
            button -> showSaveDialog()
        ));

        // Close button (center)
        addRenderableWidget(new CobblemonStyledButton(
            startX + btnWidth + spacing, btnY, btnWidth, 14,
            Component.translatable("gui.cobblemon-secret-base-trainer.team.close"),
            button -> onClose()
        ));

        // Load button (right)
        addRenderableWidget(new CobblemonStyledButton(
            startX + (btnWidth + spacing) * 2, btnY, btnWidth, 14,
            Component.translatable("gui.cobblemon-secret-base-trainer.team.load"),
            button -> openLoadScreen()
        ));
        // A resize calls init again while the dialog may be open; refreshWidgets then clears the
        // button row just added and builds the dialog instead, recreating the name field with its
        // default text.
        if (showingSaveDialog) {
            refreshWidgets();
        }
    }
    
    private void showSaveDialog() {
        // Setting the flag before refreshWidgets is required, since refreshWidgets reads it to
        // decide which widgets to build and render reads it to draw the overlay.
        showingSaveDialog = true;
        refreshWidgets();
    }
    
    private void refreshWidgets() {
        // Removes every current widget so that only one set, either the button row or the dialog,
        // can receive clicks at a time.
        clearWidgets();
        
        if (showingSaveDialog) {
            int dialogWidth = 200;
            int dialogHeight = 70;
            // Same centering formula as the overlay in render, so the field and buttons land
            // inside the painted dialog box; changing one without the other misaligns them.
            int dialogX = (width - dialogWidth) / 2;
            int dialogY = (height - dialogHeight) / 2;
            
            // Placed 10 pixels in from each side of the 200-wide dialog, giving a 180-wide field
            // at dialog offset 25, below the title drawn at offset 8.
            saveNameField = new EditBox(font, dialogX + 10, dialogY + 25, dialogWidth - 20, 16,
                Component.translatable("gui.cobblemon-secret-base-trainer.team.save_dialog.name"));
            // Caps typed input at 32 characters; the starting text is the translated default name
            // built from cloneName.
            saveNameField.setMaxLength(32);
            saveNameField.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.team.save_dialog.name_hint"));
            saveNameField.setValue(Component.translatable("gui.cobblemon-secret-base-trainer.team.default_name", cloneName).getString());
            addRenderableWidget(saveNameField);
            
            addRenderableWidget(new CobblemonStyledButton(
                dialogX + 10, dialogY + dialogHeight - 22, 85, 16,
                Component.translatable("gui.cobblemon-secret-base-trainer.team.save"),
                button -> {
                    // Leading and trailing spaces are trimmed, so a name made only of spaces
                    // counts as empty and nothing is saved.
                    String name = saveNameField.getValue().trim();
                    if (!name.isEmpty() && entityId >= 0) {
                        // Store the team snapshot before requesting full team
                        FullTeamDataHandler.setPendingSave(name, team);
                        // Request full team data from server to save
                        NetworkHelper.sendToServer(new RequestFullTeamPacket(entityId));
                    }
                    // Runs whether or not the save request was sent, so an empty name or a
                    // negative entity id simply closes the dialog with no message.
                    showingSaveDialog = false;
                    refreshWidgets();
                }
            ));
            
            addRenderableWidget(new CobblemonStyledButton(
                dialogX + dialogWidth - 95, dialogY + dialogHeight - 22, 85, 16,
                Component.translatable("gui.cobblemon-secret-base-trainer.team.cancel"),
                button -> {
                    // Cancel only flips the flag and rebuilds; no pending save is recorded and
                    // nothing is sent.
                    showingSaveDialog = false;
                    refreshWidgets();
                }
            ));
        } else {
            // Mirrors the row built in init; both copies must change together, or closing the
            // dialog would rebuild buttons in different places or with different actions.
            int btnWidth = 56;
            int btnY = panelY + panelHeight - 36;
            int spacing = 6;
            int totalBtnWidth = btnWidth * 3 + spacing * 2;
            int startX = panelX + (panelWidth - totalBtnWidth) / 2;

            addRenderableWidget(new CobblemonStyledButton(
                startX, btnY, btnWidth, 14,
                Component.translatable("gui.cobblemon-secret-base-trainer.team.save"),
                button -> showSaveDialog()
            ));

            addRenderableWidget(new CobblemonStyledButton(
                startX + btnWidth + spacing, btnY, btnWidth, 14,
                Component.translatable("gui.cobblemon-secret-base-trainer.team.close"),
                button -> onClose()
            ));

            addRenderableWidget(new CobblemonStyledButton(
                startX + (btnWidth + spacing) * 2, btnY, btnWidth, 14,
                Component.translatable("gui.cobblemon-secret-base-trainer.team.load"),
                button -> openLoadScreen()
            ));
        }
    }
    
    /**
     * Returns silently when no client instance is attached, so the click does nothing in that
     * state.
     */
    private void openLoadScreen() {
        if (minecraft != null) {
            // Passes this screen as the parent, so leaving the load screen can come back here with
            // the same team and entity id.
            minecraft.setScreen(new LoadTeamScreen(this, entityId));
        }
    }

    /**
     * Paints in back-to-front order: dimmed backdrop, panel shadow, body, borders, header, title,
     * slots, then the dialog overlay, and finally super.render so the widgets sit on top of every
     * fill.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dim background
        graphics.fill(0, 0, width, height, color(0x00, 0x00, 0x00, 190));

        // Panel shadow (drop shadow effect)
        graphics.fill(panelX - 2, panelY - 2, panelX + panelWidth + 2, panelY + panelHeight + 2, PANEL_SHADOW);
        
        // Panel background
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_BG);
        
        // Panel glow border (outer glow)
        graphics.fill(panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY, SLOT_BORDER_GLOW);
        // Four 1-pixel strips just outside the panel form the outer glow; the four strips after
        // them sit just inside the edge and repaint the outermost body pixels.
        graphics.fill(panelX - 1, panelY + panelHeight, panelX + panelWidth + 1, panelY + panelHeight + 1, SLOT_BORDER_GLOW);
        graphics.fill(panelX - 1, panelY, panelX, panelY + panelHeight, SLOT_BORDER_GLOW);
        graphics.fill(panelX + panelWidth, panelY, panelX + panelWidth + 1, panelY + panelHeight, SLOT_BORDER_GLOW);
        
        // Inner border highlight
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, SLOT_BORDER);
        graphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, SLOT_BORDER);
        graphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, SLOT_BORDER);
        graphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, SLOT_BORDER);
        
        // Header with gradient
        graphics.fill(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 12, HEADER_BG);
        graphics.fill(panelX + 1, panelY + 12, panelX + panelWidth - 1, panelY + 24, HEADER_GRADIENT);
        graphics.fill(panelX + 1, panelY + 24, panelX + panelWidth - 1, panelY + 25, SLOT_BORDER);
        graphics.fill(panelX + 1, panelY + 25, panelX + panelWidth - 1, panelY + 26, SLOT_BORDER_GLOW);

        // Title with text shadow
        String title = Component.translatable("gui.cobblemon-secret-base-trainer.team.header", cloneName, team.size()).getString();
        // Centers by measured text width; the translated header receives both the clone name and
        // the team size.
        int titleX = panelX + (panelWidth - font.width(title)) / 2;
        // Draws a dark copy one pixel right and down first, then the white title over it, which
        // gives a stronger shadow than the built-in one alone.
        graphics.drawString(font, title, titleX + 1, panelY + 9, color(0, 0, 0, 180), false);
        graphics.drawString(font, title, titleX, panelY + 8, TEXT_PRIMARY, true);
        
        // Draw team slots
        int slotY = panelY + 30;
        // Slot numbers shown are 1-based, so index 0 appears as #1.
        for (int i = 0; i < team.size(); i++) {
            drawPokemonSlot(graphics, panelX + 6, slotY, panelWidth - 12, team.get(i), i + 1);
            // Steps 36 pixels while each slot is 35 high, leaving a 1-pixel gap that the next
            // slot's top glow line fills.
            slotY += 36;
        }

        // Save dialog overlay
        if (showingSaveDialog) {
            // Dim background
            graphics.fill(0, 0, width, height, color(0, 0, 0, 140));
            
            // These dimensions must match refreshWidgets so the painted box lines up with the
            // dialog field and buttons that super.render draws afterwards.
            int dialogWidth = 200;
            int dialogHeight = 70;
            int dialogX = (width - dialogWidth) / 2;
            int dialogY = (height - dialogHeight) / 2;
            
            // Dialog shadow
            graphics.fill(dialogX - 2, dialogY - 2, dialogX + dialogWidth + 2, dialogY + dialogHeight + 2, PANEL_SHADOW);
            
            // Dialog background
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, PANEL_BG);
            
            // Dialog border
            graphics.fill(dialogX - 1, dialogY - 1, dialogX + dialogWidth + 1, dialogY, SLOT_BORDER_GLOW);
            graphics.fill(dialogX - 1, dialogY + dialogHeight, dialogX + dialogWidth + 1, dialogY + dialogHeight + 1, SLOT_BORDER_GLOW);
            graphics.fill(dialogX - 1, dialogY, dialogX, dialogY + dialogHeight, SLOT_BORDER_GLOW);
            graphics.fill(dialogX + dialogWidth, dialogY, dialogX + dialogWidth + 1, dialogY + dialogHeight, SLOT_BORDER_GLOW);
            graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 1, SLOT_BORDER);
            graphics.fill(dialogX, dialogY + dialogHeight - 1, dialogX + dialogWidth, dialogY + dialogHeight, SLOT_BORDER);
            graphics.fill(dialogX, dialogY, dialogX + 1, dialogY + dialogHeight, SLOT_BORDER);
            graphics.fill(dialogX + dialogWidth - 1, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, SLOT_BORDER);
            
            // Dialog title
            String dialogTitle = Component.translatable("gui.cobblemon-secret-base-trainer.team.save_dialog.title").getString();
            int dialogTitleX = dialogX + (dialogWidth - font.width(dialogTitle)) / 2;
            graphics.drawString(font, dialogTitle, dialogTitleX + 1, dialogY + 9, color(0, 0, 0, 180), false);
            graphics.drawString(font, dialogTitle, dialogTitleX, dialogY + 8, TEXT_PRIMARY, true);
        }

        // Called last so the buttons, or the dialog field and its buttons, are drawn above the
        // panel and the dialog overlay.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Lays out three rows inside a 35-high slot: badge, name and level at y + 3, ability at y +
     * 14, and type badges plus held item at y + 24.
     */
    private void drawPokemonSlot(GuiGraphics graphics, int x, int y, int width, 
            TeamInfoPacket.PokemonSummary pokemon, int slot) {
        // Integer halving gives 17, so the upper shade covers rows y to y + 16 and the lower shade
        // covers y + 17 to y + 33.
        int slotHeight = 35;
        
        // Slot shadow
        graphics.fill(x + 1, y + 1, x + width + 1, y + slotHeight, color(10, 15, 25, 120));
        
        // Slot background with gradient
        graphics.fill(x, y, x + width, y + slotHeight / 2, SLOT_BG);
        // The lower half stops one row short of the slot bottom, leaving that row to the shadow
        // drawn first.
        graphics.fill(x, y + slotHeight / 2, x + width, y + slotHeight - 1, color(30, 40, 58, 255));
        
        // Slot border
        graphics.fill(x, y, x + width, y + 1, SLOT_BORDER);
        // Drawn one row above y, inside the 1-pixel gap left by render's 36-pixel step.
        graphics.fill(x, y - 1, x + width, y, SLOT_BORDER_GLOW); // Top glow
        
        // Slot number badge
        int badgeWidth = 18;
        graphics.fill(x + 1, y + 1, x + badgeWidth, y + 12, color(45, 65, 100, 255));
        graphics.fill(x + 1, y + 1, x + badgeWidth, y + 2, color(70, 100, 150, 255)); // Badge highlight
        graphics.drawString(font, "#" + slot, x + 4, y + 3, ACCENT_COLOR, false);

        // Pokemon name
        String displayName = pokemon.nickname().isEmpty() ? PokemonNameLocalization.localizeSpecies(pokemon.species()) : pokemon.nickname();
        
        // Name with shadow
        graphics.drawString(font, displayName, x + 23, y + 4, color(0, 0, 0, 120), false);
        // Name starts at x + 22, just right of the 18-wide slot badge; an empty nickname shows the
        // localized species name instead.
        graphics.drawString(font, displayName, x + 22, y + 3, TEXT_PRIMARY, false);

        // Level badge
        String levelText = "Lv." + pokemon.level();
        // Adds 3 pixels of padding on each side of the text; for example a 30-pixel "Lv.50" makes
        // a 36-wide badge.
        int levelWidth = font.width(levelText) + 6;
        // Right-aligns the badge 3 pixels inside the slot's right edge whatever the width of the
        // level text.
        int levelX = x + width - levelWidth - 3;
        
        // Level badge background with gradient
        graphics.fill(levelX, y + 1, levelX + levelWidth, y + 12, color(60, 90, 140, 255));
        graphics.fill(levelX, y + 1, levelX + levelWidth, y + 2, color(90, 130, 190, 255)); // Highlight
        graphics.drawString(font, levelText, levelX + 3, y + 3, color(255, 255, 255, 255), false);

        // Ability text (second row, left side)
        if (!pokemon.ability().isEmpty()) {
            // Only reached for a non-empty ability, which is why formatAbilityName's empty-string
            // branch is never taken from here.
            String abilityText = "⚡ " + formatAbilityName(pokemon.ability());
            graphics.drawString(font, abilityText, x + 4, y + 14, TEXT_SECONDARY, false);
        }

        // Type badges (bottom row, left side)
        int typeY = y + 24;
        int typeX = x + 4;
        
        // Primary type
        int primaryColor = TYPE_COLORS.getOrDefault(pokemon.primaryType().toLowerCase(), TEXT_SECONDARY);
        String primaryText = pokemon.primaryType().toUpperCase();
        // An empty primary type still draws a 6-pixel-wide badge, since this row has no emptiness
        // check unlike the secondary type.
        int primaryWidth = font.width(primaryText) + 6;
        
        // Type badge with gradient effect
        graphics.fill(typeX + 1, typeY + 1, typeX + primaryWidth + 1, typeY + 11, color(0, 0, 0, 100)); // Shadow
        graphics.fill(typeX, typeY, typeX + primaryWidth, typeY + 10, primaryColor);
        graphics.fill(typeX, typeY, typeX + primaryWidth, typeY + 3, lightenColor(primaryColor, 30)); // Top highlight
        graphics.fill(typeX, typeY, typeX + primaryWidth, typeY + 1, lightenColor(primaryColor, 50)); // Border highlight
        graphics.fill(typeX, typeY, typeX + primaryWidth, typeY + 1, lightenColor(primaryColor, 60)); // Top border
        graphics.fill(typeX, typeY + 9, typeX + primaryWidth, typeY + 10, darkenColor(primaryColor, 40)); // Bottom border
        graphics.drawString(font, primaryText, typeX + 3, typeY + 1, 0xFFFFFFFF, false);
        // Moves 4 pixels past the primary badge so the secondary badge starts after a small gap.
        typeX += primaryWidth + 4;
        
        // Secondary type (if exists)
        if (!pokemon.secondaryType().isEmpty()) {
            // Same drawing steps as the primary badge; an empty secondary type draws nothing and
            // leaves the row with one badge.
            int secondaryColor = TYPE_COLORS.getOrDefault(pokemon.secondaryType().toLowerCase(), TEXT_SECONDARY);
            String secondaryText = pokemon.secondaryType().toUpperCase();
            int secondaryWidth = font.width(secondaryText) + 6;
            
            graphics.fill(typeX + 1, typeY + 1, typeX + secondaryWidth + 1, typeY + 11, color(0, 0, 0, 100)); // Shadow
            graphics.fill(typeX, typeY, typeX + secondaryWidth, typeY + 10, secondaryColor);
            graphics.fill(typeX, typeY, typeX + secondaryWidth, typeY + 3, lightenColor(secondaryColor, 30)); // highlight
            graphics.fill(typeX, typeY, typeX + secondaryWidth, typeY + 1, lightenColor(secondaryColor, 50)); // border highlight
            graphics.fill(typeX, typeY, typeX + secondaryWidth, typeY + 1, lightenColor(secondaryColor, 60)); // top border
            graphics.fill(typeX, typeY + 9, typeX + secondaryWidth, typeY + 10, darkenColor(secondaryColor, 40)); // bottom border
            graphics.drawString(font, secondaryText, typeX + 3, typeY + 1, 0xFFFFFFFF, false);
        }
        
        // Held item, right-aligned on the type row
        if (!pokemon.heldItem().isEmpty()) {
            String itemText = "◆ " + pokemon.heldItem();
            // Right-aligns the item text 4 pixels inside the slot's right edge on the type row;
            // the shadow copy is drawn one pixel right and down first.
            int itemX = x + width - font.width(itemText) - 4;
            
            graphics.drawString(font, itemText, itemX + 1, typeY + 2, color(0, 0, 0, 120), false);
            graphics.drawString(font, itemText, itemX, typeY + 1, TEXT_SECONDARY, false);
        }
    }
    
    /** Lighten a color by adding to RGB channels */
    private static int lightenColor(int color, int amount) {
        // Alpha is kept unchanged and each channel is capped at 255; for example color(0xF0, 0x80,
        // 0x30, 255) lightened by 30 gives red 270 capped to 255, green 158 and blue 78.
        int a = (color >> 24) & 0xFF;
        // Capping before shifting keeps each channel in its own byte, so a large amount cannot
        // carry into the next channel.
        int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int b = Math.min(255, (color & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /** Darken a color by subtracting from RGB channels */
    private static int darkenColor(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        // Mirror of lightenColor with a floor of 0; the same badge color darkened by 40 gives red
        // 200, green 88 and blue 8.
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Replaces this screen with the parent given at construction, and is used by the Close button
     * as well as the screen's own close handling.
     */
    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing in single-player while the panel is open.
        return false;
    }
    
    /** Display names for ability ids */
    private static final Map<String, String> ABILITY_NAMES = new java.util.HashMap<>();
    static {
        // Keys must be lowercase with no spaces or hyphens, because formatAbilityName strips those
        // before the lookup; a key written any other way can never match.
        ABILITY_NAMES.put("stancechange", "Stance Change");
        ABILITY_NAMES.put("superluck", "Super Luck");
        ABILITY_NAMES.put("battlearmor", "Battle Armor");
        ABILITY_NAMES.put("shellarmor", "Shell Armor");
        ABILITY_NAMES.put("compoundeyes", "Compound Eyes");
        ABILITY_NAMES.put("wonderguard", "Wonder Guard");
        ABILITY_NAMES.put("flashfire", "Flash Fire");
        ABILITY_NAMES.put("naturalcure", "Natural Cure");
        ABILITY_NAMES.put("serenegrace", "Serene Grace");
        ABILITY_NAMES.put("swiftswim", "Swift Swim");
        ABILITY_NAMES.put("chlorophyll", "Chlorophyll");
        ABILITY_NAMES.put("sandstream", "Sand Stream");
        ABILITY_NAMES.put("sandrush", "Sand Rush");
        ABILITY_NAMES.put("sandveil", "Sand Veil");
        ABILITY_NAMES.put("snowwarning", "Snow Warning");
        ABILITY_NAMES.put("slushrush", "Slush Rush");
        ABILITY_NAMES.put("snowcloak", "Snow Cloak");
        ABILITY_NAMES.put("drizzle", "Drizzle");
        ABILITY_NAMES.put("drought", "Drought");
        ABILITY_NAMES.put("speedboost", "Speed Boost");
        ABILITY_NAMES.put("hugepower", "Huge Power");
        ABILITY_NAMES.put("purepower", "Pure Power");
        ABILITY_NAMES.put("thickfat", "Thick Fat");
        ABILITY_NAMES.put("voltabsorb", "Volt Absorb");
        ABILITY_NAMES.put("waterabsorb", "Water Absorb");
        ABILITY_NAMES.put("dryskin", "Dry Skin");
        ABILITY_NAMES.put("ironfist", "Iron Fist");
        ABILITY_NAMES.put("innerfocus", "Inner Focus");
        ABILITY_NAMES.put("keeneye", "Keen Eye");
        ABILITY_NAMES.put("clearbody", "Clear Body");
        ABILITY_NAMES.put("whitesmoke", "White Smoke");
        ABILITY_NAMES.put("liquidooze", "Liquid Ooze");
        ABILITY_NAMES.put("rockhead", "Rock Head");
        ABILITY_NAMES.put("airlock", "Air Lock");
        ABILITY_NAMES.put("cloudnine", "Cloud Nine");
        ABILITY_NAMES.put("colorchange", "Color Change");
        ABILITY_NAMES.put("roughskin", "Rough Skin");
        ABILITY_NAMES.put("magicguard", "Magic Guard");
        ABILITY_NAMES.put("magicbounce", "Magic Bounce");
        ABILITY_NAMES.put("moldbreaker", "Mold Breaker");
        ABILITY_NAMES.put("multiscale", "Multiscale");
        ABILITY_NAMES.put("poisonpoint", "Poison Point");
        ABILITY_NAMES.put("poisontouch", "Poison Touch");
        ABILITY_NAMES.put("effectspore", "Effect Spore");
        ABILITY_NAMES.put("flamebody", "Flame Body");
        ABILITY_NAMES.put("staticshock", "Static");
        ABILITY_NAMES.put("magnetpull", "Magnet Pull");
        ABILITY_NAMES.put("shadowtag", "Shadow Tag");
        ABILITY_NAMES.put("arenatrap", "Arena Trap");
        ABILITY_NAMES.put("suctioncups", "Suction Cups");
        ABILITY_NAMES.put("stickyhold", "Sticky Hold");
        ABILITY_NAMES.put("hypercutter", "Hyper Cutter");
        ABILITY_NAMES.put("earlybird", "Early Bird");
        ABILITY_NAMES.put("vitalspirit", "Vital Spirit");
        ABILITY_NAMES.put("truant", "Truant");
        ABILITY_NAMES.put("slowstart", "Slow Start");
        ABILITY_NAMES.put("defiant", "Defiant");
        ABILITY_NAMES.put("competitive", "Competitive");
        ABILITY_NAMES.put("contrary", "Contrary");
        ABILITY_NAMES.put("unaware", "Unaware");
        ABILITY_NAMES.put("simple", "Simple");
        ABILITY_NAMES.put("technician", "Technician");
        ABILITY_NAMES.put("skilllink", "Skill Link");
        ABILITY_NAMES.put("tintedlens", "Tinted Lens");
        ABILITY_NAMES.put("solidrock", "Solid Rock");
        ABILITY_NAMES.put("filter", "Filter");
        ABILITY_NAMES.put("prismarmor", "Prism Armor");
        ABILITY_NAMES.put("furcoat", "Fur Coat");
        ABILITY_NAMES.put("icescales", "Ice Scales");
        ABILITY_NAMES.put("adaptability", "Adaptability");
        ABILITY_NAMES.put("download", "Download");
        ABILITY_NAMES.put("analytic", "Analytic");
        ABILITY_NAMES.put("sheerforce", "Sheer Force");
        ABILITY_NAMES.put("toughclaws", "Tough Claws");
        ABILITY_NAMES.put("strongjaw", "Strong Jaw");
        ABILITY_NAMES.put("megalauncher", "Mega Launcher");
        ABILITY_NAMES.put("parentalbond", "Parental Bond");
        ABILITY_NAMES.put("pixilate", "Pixilate");
        ABILITY_NAMES.put("refrigerate", "Refrigerate");
        ABILITY_NAMES.put("aerilate", "Aerilate");
        ABILITY_NAMES.put("galvanize", "Galvanize");
        ABILITY_NAMES.put("normalize", "Normalize");
        ABILITY_NAMES.put("protean", "Protean");
        ABILITY_NAMES.put("libero", "Libero");
        ABILITY_NAMES.put("beastboost", "Beast Boost");
        ABILITY_NAMES.put("soulheart", "Soul-Heart");
        ABILITY_NAMES.put("intrepidsword", "Intrepid Sword");
        ABILITY_NAMES.put("dauntlessshield", "Dauntless Shield");
        ABILITY_NAMES.put("gorillatactics", "Gorilla Tactics");
        ABILITY_NAMES.put("mirrorarmor", "Mirror Armor");
        ABILITY_NAMES.put("punkrock", "Punk Rock");
        ABILITY_NAMES.put("icebody", "Ice Body");
        ABILITY_NAMES.put("raindish", "Rain Dish");
        ABILITY_NAMES.put("solarpower", "Solar Power");
        ABILITY_NAMES.put("leafguard", "Leaf Guard");
        ABILITY_NAMES.put("flowergift", "Flower Gift");
        ABILITY_NAMES.put("forecast", "Forecast");
        ABILITY_NAMES.put("multitype", "Multitype");
        ABILITY_NAMES.put("rkssystem", "RKS System");
        ABILITY_NAMES.put("battlebond", "Battle Bond");
        ABILITY_NAMES.put("powerconstruct", "Power Construct");
        ABILITY_NAMES.put("schooling", "Schooling");
        ABILITY_NAMES.put("disguise", "Disguise");
        ABILITY_NAMES.put("watercompaction", "Water Compaction");
        ABILITY_NAMES.put("merciless", "Merciless");
        ABILITY_NAMES.put("stamina", "Stamina");
        ABILITY_NAMES.put("waterbubbble", "Water Bubble");
        ABILITY_NAMES.put("waterbubble", "Water Bubble");
        ABILITY_NAMES.put("steelworker", "Steelworker");
        ABILITY_NAMES.put("berserk", "Berserk");
        ABILITY_NAMES.put("longreach", "Long Reach");
        ABILITY_NAMES.put("liquidvoice", "Liquid Voice");
        ABILITY_NAMES.put("triage", "Triage");
        ABILITY_NAMES.put("galvanize", "Galvanize");
        ABILITY_NAMES.put("surgesurfer", "Surge Surfer");
        ABILITY_NAMES.put("receiver", "Receiver");
        ABILITY_NAMES.put("powerofalchemy", "Power of Alchemy");
        ABILITY_NAMES.put("corrosion", "Corrosion");
        ABILITY_NAMES.put("comatose", "Comatose");
        ABILITY_NAMES.put("queenlymajesty", "Queenly Majesty");
        ABILITY_NAMES.put("innardsout", "Innards Out");
        ABILITY_NAMES.put("dancer", "Dancer");
        ABILITY_NAMES.put("battery", "Battery");
        ABILITY_NAMES.put("fluffy", "Fluffy");
        ABILITY_NAMES.put("dazzling", "Dazzling");
        ABILITY_NAMES.put("emergencyexit", "Emergency Exit");
        ABILITY_NAMES.put("wimpout", "Wimp Out");
        ABILITY_NAMES.put("steelyspirit", "Steely Spirit");
        ABILITY_NAMES.put("perishbody", "Perish Body");
        ABILITY_NAMES.put("wanderingspirit", "Wandering Spirit");
        ABILITY_NAMES.put("screencleaner", "Screen Cleaner");
        ABILITY_NAMES.put("propellertail", "Propeller Tail");
        ABILITY_NAMES.put("stalwart", "Stalwart");
        ABILITY_NAMES.put("steamengine", "Steam Engine");
        ABILITY_NAMES.put("cottondown", "Cotton Down");
        ABILITY_NAMES.put("gulpmissile", "Gulp Missile");
        ABILITY_NAMES.put("hungerswitch", "Hunger Switch");
        ABILITY_NAMES.put("quickdraw", "Quick Draw");
        ABILITY_NAMES.put("unseenfist", "Unseen Fist");
        ABILITY_NAMES.put("curiousmedicine", "Curious Medicine");
        ABILITY_NAMES.put("transistor", "Transistor");
        ABILITY_NAMES.put("dragonsmaw", "Dragon's Maw");
        ABILITY_NAMES.put("chillingneigh", "Chilling Neigh");
        ABILITY_NAMES.put("grimneigh", "Grim Neigh");
        ABILITY_NAMES.put("asoneglastrier", "As One");
        ABILITY_NAMES.put("asonespectrier", "As One");
        ABILITY_NAMES.put("lingeringaroma", "Lingering Aroma");
        ABILITY_NAMES.put("seedsower", "Seed Sower");
        ABILITY_NAMES.put("thermalexchange", "Thermal Exchange");
        ABILITY_NAMES.put("angershell", "Anger Shell");
        ABILITY_NAMES.put("purifyingsalt", "Purifying Salt");
        ABILITY_NAMES.put("wellbakedbody", "Well-Baked Body");
        ABILITY_NAMES.put("windrider", "Wind Rider");
        ABILITY_NAMES.put("guarddog", "Guard Dog");
        ABILITY_NAMES.put("rockypayload", "Rocky Payload");
        ABILITY_NAMES.put("windpower", "Wind Power");
        ABILITY_NAMES.put("zerotohero", "Zero to Hero");
        ABILITY_NAMES.put("commander", "Commander");
        ABILITY_NAMES.put("electromorphosis", "Electromorphosis");
        ABILITY_NAMES.put("protosynthesis", "Protosynthesis");
        ABILITY_NAMES.put("quarkdrive", "Quark Drive");
        ABILITY_NAMES.put("goodasgold", "Good as Gold");
        ABILITY_NAMES.put("vesselofruin", "Vessel of Ruin");
        ABILITY_NAMES.put("swordofruin", "Sword of Ruin");
        ABILITY_NAMES.put("tabletsofruin", "Tablets of Ruin");
        ABILITY_NAMES.put("beadsofruin", "Beads of Ruin");
        ABILITY_NAMES.put("orichalcumpulse", "Orichalcum Pulse");
        ABILITY_NAMES.put("hadronengine", "Hadron Engine");
        ABILITY_NAMES.put("opportunist", "Opportunist");
        ABILITY_NAMES.put("cudchew", "Cud Chew");
        ABILITY_NAMES.put("sharpness", "Sharpness");
        ABILITY_NAMES.put("supremeoverlord", "Supreme Overlord");
        ABILITY_NAMES.put("costar", "Costar");
        ABILITY_NAMES.put("toxicdebris", "Toxic Debris");
        ABILITY_NAMES.put("armortail", "Armor Tail");
        ABILITY_NAMES.put("eartheater", "Earth Eater");
        ABILITY_NAMES.put("myceliummight", "Mycelium Might");
        ABILITY_NAMES.put("mindseye", "Mind's Eye");
        ABILITY_NAMES.put("supersweetsyrup", "Supersweet Syrup");
        ABILITY_NAMES.put("hospitality", "Hospitality");
        ABILITY_NAMES.put("toxicchain", "Toxic Chain");
        ABILITY_NAMES.put("embodyaspect", "Embody Aspect");
        ABILITY_NAMES.put("terashift", "Tera Shift");
        ABILITY_NAMES.put("terashell", "Tera Shell");
        ABILITY_NAMES.put("teraformzero", "Teraform Zero");
        ABILITY_NAMES.put("poisonpuppeteer", "Poison Puppeteer");
    }
    
    private String formatAbilityName(String ability) {
        // Null and empty values are returned unchanged, so the charAt(0) call below is never
        // reached with an empty string.
        if (ability == null || ability.isEmpty()) return ability;
        
        // Lowercasing and removing spaces and hyphens lets "Swift Swim", "swift-swim" and
        // "swiftswim" all become the key "swiftswim", which maps to "Swift Swim".
        String lookup = ability.toLowerCase().replace(" ", "").replace("-", "");
        if (ABILITY_NAMES.containsKey(lookup)) {
            return ABILITY_NAMES.get(lookup);
        }
        
        // Fallback: capitalize first letter and lowercase rest
        return Character.toUpperCase(ability.charAt(0)) + ability.substring(1).toLowerCase();
    }

    /**
     * Left empty so that the only backdrop is the dim full-screen fill painted at the start of
     * render.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Do nothing - we use solid fill in render() instead
    }
}
