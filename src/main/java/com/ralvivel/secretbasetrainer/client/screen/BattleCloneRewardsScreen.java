/*
 * Client-side container screen for a battle clone's rewards: it paints the frame and slot outlines
 * with filled rectangles, and below the hotbar adds win and loss command text fields, a
 * one-per-player checkbox and a save button. init reads the saved commands and flag from the
 * BattleCloneEntity whose id the menu carries and keeps them, trimmed, as a baseline.
 * isCommandDirty compares the current trimmed text and checkbox state against that baseline, and
 * init, the checkbox callback and containerTick use it to enable the save button.
 * persistRewardCommand sends an UpdateRewardCommandPacket, moves the baseline and updates the
 * local entity; the save button, Enter in a field and closing the screen all call it. Editing is
 * enabled only for players with permission level 2.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;
import com.ralvivel.secretbasetrainer.network.UpdateRewardCommandPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class BattleCloneRewardsScreen extends AbstractContainerScreen<BattleCloneRewardsMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    /**
     * Applied to both command fields, so the EditBox rejects typing past 512 characters.
     */
    private static final int MAX_REWARD_COMMAND_LENGTH = 512;
    /**
     * Also sets the save button's height and the bottom edge of the placeholder clip area.
     */
    private static final int REWARD_COMMAND_FIELD_HEIGHT = 16;
    private EditBox rewardWinCommandField;
    private EditBox rewardLossCommandField;
    private Checkbox rewardCommandOnePerPlayerCheckbox;
    private Button saveCommandButton;
    /**
     * Trimmed values last read from the entity or last sent to the server; the dirty check and
     * persistRewardCommand compare against these three fields.
     */
    private String lastSyncedWinCommand = "";
    private String lastSyncedLossCommand = "";
    private boolean lastSyncedRewardCommandOnePerPlayer = false;
    /**
     * Live checkbox state, mirrored by the checkbox callback; it is the fallback when the checkbox
     * is null and it survives a screen rebuild.
     */
    private boolean rewardCommandOnePerPlayer = false;
    /**
     * Field origins and width are stored so the placeholder hint can be drawn and clipped at the
     * field's position after init.
     */
    private int rewardWinCommandFieldX;
    private int rewardWinCommandFieldY;
    private int rewardLossCommandFieldX;
    private int rewardLossCommandFieldY;
    private int rewardCommandFieldWidth;
    /**
     * Set in init from permission level 2; it gates the field editability, the checkbox, the save
     * button, key routing and persistRewardCommand.
     */
    private boolean canEditRewardCommand;

    public BattleCloneRewardsScreen(BattleCloneRewardsMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The taller image leaves room below the hotbar (which ends at y 159) for labels at 166
        // and 194 and fields at 176 and 204; the loss field ends at 220, inside 228.
        this.imageHeight = 228;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the title; with the default 176-pixel image width and a 60-pixel title, x is
        // (176 - 60) / 2 = 58.
        this.titleLabelX = (this.imageWidth - this.font.width(this.title)) / 2;
        // minecraft and player are null-checked before the permission test; without a player,
        // editing stays off.
        this.canEditRewardCommand = this.minecraft != null && this.minecraft.player != null
            && this.minecraft.player.hasPermissions(2);
        // On a rebuild (such as a resize) the old fields still hold the unsaved edits, which the new
        // fields and checkbox keep; only the saved baseline is read again.
        EditBox typedWinField = this.rewardWinCommandField;
        EditBox typedLossField = this.rewardLossCommandField;

        String initialWinCommand = "";
        String initialLossCommand = "";
        boolean initialOnePerPlayer = false;
        // A negative id means the menu has no entity; if the entity is missing or not a
        // BattleCloneEntity, the baseline stays empty strings and false.
        if (this.minecraft != null && this.minecraft.level != null && this.menu.getEntityId() >= 0) {
            Entity entity = this.minecraft.level.getEntity(this.menu.getEntityId());
            if (entity instanceof BattleCloneEntity battleClone) {
                initialWinCommand = battleClone.getRewardWinCommand();
                initialLossCommand = battleClone.getRewardLossCommand();
                initialOnePerPlayer = battleClone.isRewardWinCommandOnePerPlayer();
            }
        }

        // The baseline is trimmed so that whitespace alone never makes the fields look dirty.
        this.lastSyncedWinCommand = normalizeCommand(initialWinCommand);
        this.lastSyncedLossCommand = normalizeCommand(initialLossCommand);
        this.lastSyncedRewardCommandOnePerPlayer = initialOnePerPlayer;
        // A non-null old field means this is a rebuild, so the player's toggled state is kept
        // instead of the entity's value.
        this.rewardCommandOnePerPlayer = typedWinField != null ? this.rewardCommandOnePerPlayer : initialOnePerPlayer;

        // Layout from the right edge: the save button sits 6 px in, the checkbox 21 px left of it,
        // and the fields take the rest minus a 4 px gap. With an image width of 176: saveButtonX =
        // left + 138, checkboxX = left + 117, fieldWidth = 117 - 8 - 4 = 105, never below 40.
        int fieldX = this.leftPos + 8;
        int winFieldY = this.topPos + 176;
        int lossFieldY = this.topPos + 204;
        int saveButtonWidth = 32;
        int saveButtonX = this.leftPos + this.imageWidth - 6 - saveButtonWidth;
        int checkboxX = saveButtonX - 21;
        int fieldWidth = Math.max(40, checkboxX - fieldX - 4);
        this.rewardWinCommandFieldX = fieldX;
        this.rewardWinCommandFieldY = winFieldY;
        this.rewardLossCommandFieldX = fieldX;
        this.rewardLossCommandFieldY = lossFieldY;
        this.rewardCommandFieldWidth = fieldWidth;

        this.rewardWinCommandField = new EditBox(
            this.font,
            fieldX,
            winFieldY,
            fieldWidth,
            REWARD_COMMAND_FIELD_HEIGHT,
            Component.translatable("gui.cobblemon-secret-base-trainer.rewards.command")
        );
        // The length cap is set before setValue, so an over-long stored command is cut to 512
        // characters when loaded.
        this.rewardWinCommandField.setMaxLength(MAX_REWARD_COMMAND_LENGTH);
        this.rewardWinCommandField.setValue(typedWinField != null ? typedWinField.getValue() : this.lastSyncedWinCommand);
        // Players without permission still see the command text, but cannot change it.
        this.rewardWinCommandField.setEditable(this.canEditRewardCommand);
        this.addRenderableWidget(this.rewardWinCommandField);

        this.rewardLossCommandField = new EditBox(
            this.font,
            fieldX,
            lossFieldY,
            fieldWidth,
            REWARD_COMMAND_FIELD_HEIGHT,
            Component.literal("Loss Command")
        );
        this.rewardLossCommandField.setMaxLength(MAX_REWARD_COMMAND_LENGTH);
        this.rewardLossCommandField.setValue(typedLossField != null ? typedLossField.getValue() : this.lastSyncedLossCommand);
        this.rewardLossCommandField.setEditable(this.canEditRewardCommand);
        this.addRenderableWidget(this.rewardLossCommandField);

        // Empty label, so only the box is drawn, 1 px above the win field's row. Each toggle
        // updates the mirror field and re-evaluates the save button; the null check covers a
        // callback that fires before the button exists.
        this.rewardCommandOnePerPlayerCheckbox = this.addRenderableWidget(Checkbox.builder(Component.empty(), this.font)
            .pos(checkboxX, winFieldY - 1)
            .selected(this.rewardCommandOnePerPlayer)
            .onValueChange((checkbox, checked) -> {
                this.rewardCommandOnePerPlayer = checked;
                if (this.saveCommandButton != null) {
                    this.saveCommandButton.active = this.canEditRewardCommand && this.isCommandDirty();
                }
            })
            .build());
        // Players who cannot edit see the box but cannot toggle it.
        this.rewardCommandOnePerPlayerCheckbox.active = this.canEditRewardCommand;

        // The save button shares the loss field's row and saves with a confirmation message.
        this.saveCommandButton = this.addRenderableWidget(new CobblemonStyledButton(
            saveButtonX,
            lossFieldY,
            saveButtonWidth,
            REWARD_COMMAND_FIELD_HEIGHT,
            Component.translatable("gui.cobblemon-secret-base-trainer.rewards.command_save"),
            button -> this.persistRewardCommand(true)
        ));
        // Starts disabled because a freshly loaded value is never dirty; edits kept over a rebuild
        // enable it.
        this.saveCommandButton.active = this.canEditRewardCommand && this.isCommandDirty();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: the dimmed background first, then super.render (background, slots,
        // widgets, labels), then placeholders over empty fields, the item tooltip, and the
        // checkbox tooltip last so it draws on top.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderRewardCommandPlaceholder(guiGraphics);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
        this.renderCustomTooltips(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        // Outer frame
        guiGraphics.fill(x - 2, y - 2, x + this.imageWidth + 2, y + this.imageHeight + 2, 0xC0101520);
        guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF1C2338);
        guiGraphics.fill(x + 1, y + 1, x + this.imageWidth - 1, y + this.imageHeight - 1, 0xFF232D48);
        guiGraphics.fill(x + 3, y + 3, x + this.imageWidth - 3, y + this.imageHeight - 3, 0xFF1C2338);
        guiGraphics.fill(x - 1, y - 1, x + this.imageWidth + 1, y, 0x804B6E9E);
        guiGraphics.fill(x - 1, y + this.imageHeight, x + this.imageWidth + 1, y + this.imageHeight + 1, 0x804B6E9E);
        guiGraphics.fill(x - 1, y, x, y + this.imageHeight, 0x804B6E9E);
        guiGraphics.fill(x + this.imageWidth, y, x + this.imageWidth + 1, y + this.imageHeight, 0x804B6E9E);

        // Guaranteed item slot
        int guaranteedX = x + 79;
        int guaranteedY = y + 19;
        guiGraphics.fill(guaranteedX - 1, guaranteedY - 1, guaranteedX + 19, guaranteedY, 0x8000DD00);
        guiGraphics.fill(guaranteedX - 1, guaranteedY + 18, guaranteedX + 19, guaranteedY + 19, 0x8000DD00);
        guiGraphics.fill(guaranteedX - 1, guaranteedY, guaranteedX, guaranteedY + 18, 0x8000DD00);
        guiGraphics.fill(guaranteedX + 18, guaranteedY, guaranteedX + 19, guaranteedY + 18, 0x8000DD00);
        guiGraphics.fill(guaranteedX, guaranteedY, guaranteedX + 18, guaranteedY + 1, 0xFF00FF00);
        guiGraphics.fill(guaranteedX, guaranteedY + 17, guaranteedX + 18, guaranteedY + 18, 0xFF00AA00);
        guiGraphics.fill(guaranteedX, guaranteedY, guaranteedX + 1, guaranteedY + 18, 0xFF00DD00);
        guiGraphics.fill(guaranteedX + 17, guaranteedY, guaranteedX + 18, guaranteedY + 18, 0xFF00AA00);
        guiGraphics.fill(guaranteedX + 1, guaranteedY + 1, guaranteedX + 17, guaranteedY + 17, 0xFF1A2535);

        // Bonus pool row: 9 slots at y = 51
        for (int i = 0; i < 9; ++i) {
            int slotX = x + 7 + i * 18;
            int slotY = y + 51;
            // Only the bonus row gets a translucent shadow offset 1 px down and right of each
            // slot.
            guiGraphics.fill(slotX + 1, slotY + 1, slotX + 19, slotY + 19, 0x60000000);
            guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 1, 0xFF3A4A6E);
            guiGraphics.fill(slotX, slotY + 17, slotX + 18, slotY + 18, 0xFF2A3A5E);
            guiGraphics.fill(slotX, slotY, slotX + 1, slotY + 18, 0xFF3A4A6E);
            guiGraphics.fill(slotX + 17, slotY, slotX + 18, slotY + 18, 0xFF2A3A5E);
            guiGraphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF1A2535);
        }

        // Player inventory: 3 rows of 9 slots from y = 83
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                int slotX = x + 7 + col * 18;
                // Rows sit at 83, 101 and 119; the last ends at 137, leaving a 4 px gap before the
                // hotbar at 141.
                int slotY = y + 83 + row * 18;
                guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 1, 0xFF3A4A6E);
                guiGraphics.fill(slotX, slotY + 17, slotX + 18, slotY + 18, 0xFF2A3A5E);
                guiGraphics.fill(slotX, slotY, slotX + 1, slotY + 18, 0xFF3A4A6E);
                guiGraphics.fill(slotX + 17, slotY, slotX + 18, slotY + 18, 0xFF2A3A5E);
                guiGraphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF1A2535);
            }
        }

        // Hotbar row at y = 141 (slot pitch 18)
        for (int col = 0; col < 9; ++col) {
            int slotX = x + 7 + col * 18;
            int slotY = y + 141;
            guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 1, 0xFF3A4A6E);
            guiGraphics.fill(slotX, slotY + 17, slotX + 18, slotY + 18, 0xFF2A3A5E);
            guiGraphics.fill(slotX, slotY, slotX + 1, slotY + 18, 0xFF3A4A6E);
            guiGraphics.fill(slotX + 17, slotY, slotX + 18, slotY + 18, 0xFF2A3A5E);
            guiGraphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF1A2535);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates are relative to the image because vanilla translates to leftPos/topPos
        // before renderLabels. Each label is drawn twice: first 1 px down-right in a translucent
        // colour as a shadow, then the text itself.
        guiGraphics.drawString(this.font, this.title, this.titleLabelX + 1, this.titleLabelY + 1, 0x80000000, false);
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFFFFFF, false);

        Component guaranteedLabel = Component.translatable("gui.cobblemon-secret-base-trainer.rewards.guaranteed");
        // The guaranteed label at x 18 sits left of the slot at x 79, on the same row.
        guiGraphics.drawString(this.font, guaranteedLabel, 19, 25, 0x8000FF00, false);
        guiGraphics.drawString(this.font, guaranteedLabel, 18, 24, 0xFF00FF00, false);

        Component bonusLabel = Component.translatable("gui.cobblemon-secret-base-trainer.rewards.bonus_pool");
        guiGraphics.drawString(this.font, bonusLabel, 9, 43, 0x80000000, false);
        guiGraphics.drawString(this.font, bonusLabel, 8, 42, 0xFFB0D0FF, false);

        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX + 1, this.inventoryLabelY + 1, 0x80000000, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFFB0D0FF, false);

        Component winCommandLabel = Component.translatable("gui.cobblemon-secret-base-trainer.rewards.command");
        Component lossCommandLabel = Component.literal("Loss Command:");
        // Each label sits 10 px above its field (176 and 204).
        guiGraphics.drawString(this.font, winCommandLabel, 8, 166, 0xFFB0D0FF, false);
        guiGraphics.drawString(this.font, lossCommandLabel, 8, 194, 0xFFB0D0FF, false);
    }

    @Override
    protected void containerTick() {
        // Field edits have no change callback here, so the save button state is recomputed every
        // tick to follow typing.
        super.containerTick();
        if (this.saveCommandButton != null) {
            this.saveCommandButton.active = this.canEditRewardCommand && this.isCommandDirty();
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        boolean winFocused = this.rewardWinCommandField != null && this.rewardWinCommandField.isFocused();
        boolean lossFocused = this.rewardLossCommandField != null && this.rewardLossCommandField.isFocused();

        if (this.canEditRewardCommand && (winFocused || lossFocused)) {
            // Enter saves with a confirmation and is consumed even when nothing changed, in which
            // case persistRewardCommand returns early.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                this.persistRewardCommand(true);
                return true;
            }
            // The focused field handles the key first, so editing keys such as backspace and
            // arrows work.
            if (winFocused && this.rewardWinCommandField.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            if (lossFocused && this.rewardLossCommandField.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            // Escape still reaches vanilla, which closes the screen and saves silently through
            // onClose. Any other unhandled key is swallowed, so keys such as the inventory key do
            // not close the screen while the player types.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
            return true;
        }

        // Players who cannot edit, or who have no field focused, get vanilla key handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters reach a focused field only for players who can edit; otherwise they
        // fall through to vanilla.
        if (this.canEditRewardCommand && this.rewardWinCommandField != null && this.rewardWinCommandField.isFocused()) {
            return this.rewardWinCommandField.charTyped(codePoint, modifiers);
        }
        if (this.canEditRewardCommand && this.rewardLossCommandField != null && this.rewardLossCommandField.isFocused()) {
            return this.rewardLossCommandField.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void onClose() {
        // Saves silently on close; persistRewardCommand sends nothing if the player cannot edit or
        // nothing changed.
        this.persistRewardCommand(false);
        super.onClose();
    }

    private boolean isCommandDirty() {
        // A field that does not exist yet counts as unchanged.
        boolean winCommandDirty = this.rewardWinCommandField != null &&
            !normalizeCommand(this.rewardWinCommandField.getValue()).equals(this.lastSyncedWinCommand);
        boolean lossCommandDirty = this.rewardLossCommandField != null &&
            !normalizeCommand(this.rewardLossCommandField.getValue()).equals(this.lastSyncedLossCommand);
        // The checkbox is the source when present; the mirror field covers the time before init
        // creates it.
        boolean currentOnePerPlayer = this.rewardCommandOnePerPlayerCheckbox != null
            ? this.rewardCommandOnePerPlayerCheckbox.selected()
            : this.rewardCommandOnePerPlayer;
        boolean onePerPlayerDirty = currentOnePerPlayer != this.lastSyncedRewardCommandOnePerPlayer;
        return winCommandDirty || lossCommandDirty || onePerPlayerDirty;
    }

    private String normalizeCommand(String command) {
        // Null becomes "", and other values lose their leading and trailing whitespace: "  say hi
        // " becomes "say hi".
        return command == null ? "" : command.trim();
    }

    private void persistRewardCommand(boolean showSavedToast) {
        // Returns early if the player cannot edit, there is no connection, or the fields do not
        // exist yet.
        if (!this.canEditRewardCommand || this.minecraft == null || this.minecraft.getConnection() == null ||
            this.rewardWinCommandField == null || this.rewardLossCommandField == null) {
            return;
        }

        int entityId = this.menu.getEntityId();
        if (entityId < 0) {
            return;
        }

        String normalizedWinCommand = normalizeCommand(this.rewardWinCommandField.getValue());
        String normalizedLossCommand = normalizeCommand(this.rewardLossCommandField.getValue());
        boolean normalizedOnePerPlayer = this.rewardCommandOnePerPlayerCheckbox != null
            ? this.rewardCommandOnePerPlayerCheckbox.selected()
            : this.rewardCommandOnePerPlayer;
        // No packet is sent when nothing changed, so opening and closing without edits sends
        // nothing.
        if (normalizedWinCommand.equals(this.lastSyncedWinCommand) &&
            normalizedLossCommand.equals(this.lastSyncedLossCommand) &&
            normalizedOnePerPlayer == this.lastSyncedRewardCommandOnePerPlayer) {
            return;
        }

        // The packet's arguments are ordered win command, one-per-player flag, loss command. The
        // baseline moves right after sending, without waiting for a server reply.
        NetworkHelper.sendToServer(new UpdateRewardCommandPacket(entityId, normalizedWinCommand, normalizedOnePerPlayer, normalizedLossCommand));
        this.lastSyncedWinCommand = normalizedWinCommand;
        this.lastSyncedLossCommand = normalizedLossCommand;
        this.lastSyncedRewardCommandOnePerPlayer = normalizedOnePerPlayer;
        this.rewardCommandOnePerPlayer = normalizedOnePerPlayer;

        // The local entity copy is updated too, so a later init reads the new values.
        if (this.minecraft.level != null) {
            Entity entity = this.minecraft.level.getEntity(entityId);
            if (entity instanceof BattleCloneEntity battleClone) {
                battleClone.setRewardWinCommand(normalizedWinCommand);
                battleClone.setRewardWinCommandOnePerPlayer(normalizedOnePerPlayer);
                battleClone.setRewardLossCommand(normalizedLossCommand);
            }
        }
        // Now matches the baseline, so there is nothing left to save.
        if (this.saveCommandButton != null) {
            this.saveCommandButton.active = false;
        }
        // Passing true to displayClientMessage shows the confirmation above the hotbar instead of
        // in chat.
        if (showSavedToast && this.minecraft.player != null) {
            this.minecraft.player.displayClientMessage(Component.literal("Reward commands saved")
                .withStyle(style -> style.withColor(0x55FF55)), true);
        }
    }

    private void renderRewardCommandPlaceholder(GuiGraphics guiGraphics) {
        this.renderFieldPlaceholder(guiGraphics, this.rewardWinCommandField, this.rewardWinCommandFieldX, this.rewardWinCommandFieldY, Component.translatable("gui.cobblemon-secret-base-trainer.rewards.command_hint"));
        this.renderFieldPlaceholder(guiGraphics, this.rewardLossCommandField, this.rewardLossCommandFieldX, this.rewardLossCommandFieldY, Component.literal("e.g. say Better luck next time %player%"));
    }

    private Component getRewardCommandOnePerPlayerTooltip() {
        return Component.translatable("gui.cobblemon-secret-base-trainer.rewards.command_one_per_player_tooltip");
    }

    private void renderCustomTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Shown only while the pointer is over the checkbox.
        if (this.rewardCommandOnePerPlayerCheckbox != null && this.rewardCommandOnePerPlayerCheckbox.isHovered()) {
            CustomTooltipRenderer.renderTooltip(guiGraphics, this.font, this.getRewardCommandOnePerPlayerTooltip(), mouseX, mouseY, this.width, this.height);
        }
    }

    private void renderFieldPlaceholder(GuiGraphics guiGraphics, EditBox field, int x, int y, Component hint) {
        // The hint appears only when the field is unfocused and empty, so it never covers typed
        // text or the cursor.
        if (field == null || field.isFocused() || !field.getValue().isEmpty()) {
            return;
        }

        // The text is inset 4 px, and drawing is clipped to 2 px inside the field. With a width of
        // 105, the clip spans x + 2 to x + 103 and y + 2 to y + 14.
        int textX = x + 4;
        int textY = y + 4;
        int scissorLeft = x + 2;
        int scissorTop = y + 2;
        int scissorRight = x + this.rewardCommandFieldWidth - 2;
        int scissorBottom = y + REWARD_COMMAND_FIELD_HEIGHT - 2;
        guiGraphics.enableScissor(scissorLeft, scissorTop, scissorRight, scissorBottom);
        guiGraphics.drawString(this.font, hint, textX, textY, 0xFF8A8A8A, false);
        guiGraphics.disableScissor();
    }

}
