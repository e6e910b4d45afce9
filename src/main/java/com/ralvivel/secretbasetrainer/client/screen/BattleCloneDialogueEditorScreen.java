/*
 * Edits a battle clone's dialogue on the client as a list of draft lines, each with up to three
 * answer options that carry a command, a jump number and a battle flag, and sends the result to
 * the server. The entity's stored entries are copied into DraftEntry objects, and one draft at a
 * time is shown in a shared set of edit widgets. Every navigation action first writes the widgets
 * back into the current draft (saveCurrentFromFields) and then fills them from the newly selected
 * draft (loadCurrentToFields). The interact and line-of-sight dialogue sets share the one draft
 * list: switching mode reloads it from the entity, so draft edits not yet sent are replaced.
 * Saving turns the drafts into entries, sanitizes them, and sends them in a DialogueConfigPacket
 * together with the battle and victory settings of both modes.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueUtils;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.DialogueConfigPacket;
import com.ralvivel.secretbasetrainer.network.TestDialoguePacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public class BattleCloneDialogueEditorScreen extends Screen {

    /**
     * Number of rows the step list shows at once. With more drafts than this,
     * getStepListStartIndex scrolls the visible window around the current line.
     */
    private static final int STEP_LIST_ROWS = 6;
    /**
     * Pixel height of one step-list row. The clickable and drawn list area is STEP_LIST_ROWS *
     * STEP_ROW_HEIGHT = 6 * 12 = 72 pixels tall, and init, mouseClicked and render all use that
     * figure.
     */
    private static final int STEP_ROW_HEIGHT = 12;

    private final Screen parent;
    private final BattleCloneEntity entity;
    /**
     * Drafts of the dialogue set being edited. loadEntriesFromEntity adds a blank draft when the
     * list would be empty, and deleteEntry never removes the last one, so index 0 is always valid.
     * addEntry stops at 12.
     */
    private final List<DraftEntry> entries = new ArrayList<>();

    /**
     * Settings copied from the entity in the constructor and changed only locally until
     * saveToServer sends all of them, for both modes at once.
     */
    private boolean startBattleAfterDialogue;
    private boolean interactVictoryDialogueOnWin;
    /**
     * Victory start lines are 1-based line numbers, kept between 1 and the draft count of their
     * own mode by normalizeVictoryDialogueStartLine and cycleActiveVictoryDialogueStartLine.
     */
    private int interactVictoryDialogueStartLine;
    private boolean lineOfSightVictoryDialogueOnWin;
    private int lineOfSightVictoryDialogueStartLine;

    /**
     * Chooses which dialogue set entries holds and which of the two victory flag/start-line pairs
     * the victory buttons read and write.
     */
    private boolean editingLineOfSightDialogue = false;
    /**
     * Index into entries of the draft currently shown in the edit widgets.
     */
    private int currentIndex = 0;

    /**
     * Layout positions computed in init and read later by render and mouseClicked, so they stay in
     * step with the widgets after a resize.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int stepListX;
    private int stepListY;
    private int stepListWidth;
    private int stepListHeaderY;

    private EditBox lineField;
    private EditBox option1Field;
    private EditBox option1CommandField;
    private EditBox option2Field;
    private EditBox option2CommandField;
    private EditBox option3Field;
    private EditBox option3CommandField;
    private Checkbox oncePerPlayerCheckbox;

    private Button option1JumpButton;
    private Button option2JumpButton;
    private Button option3JumpButton;

    private Button option1BattleToggleButton;
    private Button option2BattleToggleButton;
    private Button option3BattleToggleButton;

    private Button startBattleToggleButton;
    private Button victoryDialogueToggleButton;
    private Button victoryDialogueLineButton;
    private Button previousLineButton;
    private Button nextLineButton;
    private Button dialogueModeButton;

    /**
     * Copies the entity's battle and victory settings into local fields, raising stored start
     * lines below 1 to 1 (a stored 0 becomes 1). Then it loads the interact dialogue, which is the
     * mode the screen opens in.
     */
    public BattleCloneDialogueEditorScreen(Screen parent, BattleCloneEntity entity) {
        super(Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.title"));
        this.parent = parent;
        this.entity = entity;
        this.startBattleAfterDialogue = entity.isStartBattleAfterDialogue();
        this.interactVictoryDialogueOnWin = entity.isVictoryDialogueOnWin();
        this.interactVictoryDialogueStartLine = Math.max(1, entity.getVictoryDialogueStartLine());
        this.lineOfSightVictoryDialogueOnWin = entity.isLineOfSightVictoryDialogueOnWin();
        this.lineOfSightVictoryDialogueStartLine = Math.max(1, entity.getLineOfSightVictoryDialogueStartLine());
        loadEntriesFromEntity(false);
    }

    /**
     * Replaces the drafts with copies of the entity's stored entries for the chosen set. A null or
     * empty list becomes a single blank draft. The selection goes back to the first line, and only
     * the active mode's victory start line is clamped, so editingLineOfSightDialogue must already
     * name that mode.
     */
    private void loadEntriesFromEntity(boolean lineOfSightDialogue) {
        entries.clear();
        List<CloneDialogueEntry> configuredEntries = lineOfSightDialogue ? entity.getLineOfSightDialogueEntries() : entity.getDialogueEntries();
        if (configuredEntries != null) {
            for (CloneDialogueEntry entry : configuredEntries) {
                entries.add(DraftEntry.fromEntry(entry));
            }
        }

        if (entries.isEmpty()) {
            entries.add(new DraftEntry());
        }
        currentIndex = 0;
        normalizeVictoryDialogueStartLine();
    }

    /**
     * Builds every widget at a fixed panel size centred in the window and ends by filling the
     * widgets from the current draft, which needs the edit boxes and buttons to exist.
     */
    @Override
    protected void init() {
        super.init();
        // On a rebuild (such as a resize) the old fields still hold what was typed; it goes into
        // the draft before the new fields are filled from it.
        if (lineField != null) {
            saveCurrentFromFields();
        }

        // The panel size is fixed. On a window narrower than 340, panelX goes negative; for
        // example, width 320 gives panelX = -10.
        panelWidth = 340;
        panelHeight = 256;
        panelX = (this.width - panelWidth) / 2;
        panelY = (this.height - panelHeight) / 2;
        int contentX = panelX + 10;
        int contentW = panelWidth - 20;

        int topButtonW = 34;
        int topButtonY = panelY + 6;
        int nextX = panelX + panelWidth - 10 - topButtonW;
        int prevX = nextX - 4 - topButtonW;
        // The mode button starts 8 pixels to the right of the title text.
        int modeX = panelX + 10 + this.font.width(this.title) + 8;
        int modeW = 42;
        // The step label is measured once here, with the current index and count, to find the room
        // left between the mode button and the Prev button.
        int stepW = this.font.width(Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.step", currentIndex + 1, entries.size()));
        // Shrinks the mode button when the gap is too small, but never below 28. For example,
        // prevX 200, stepW 40 and modeX 120 give 200 - 6 - 40 - 120 = 34, so the button is 34 wide
        // instead of 42.
        int maxModeW = (prevX - 6 - stepW) - modeX;
        if (maxModeW < modeW) {
            modeW = Math.max(28, maxModeW);
        }
        previousLineButton = addRenderableWidget(new CobblemonStyledButton(
            prevX, topButtonY, topButtonW, 14,
            Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.prev"),
            b -> previousEntry()
        ));
        nextLineButton = addRenderableWidget(new CobblemonStyledButton(
            nextX, topButtonY, topButtonW, 14,
            Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.next"),
            b -> nextEntry()
        ));
        // Pressing it switches mode and then replaces the tooltip, which depends on the mode now
        // active.
        dialogueModeButton = addRenderableWidget(new TooltipButton(
            modeX, topButtonY, modeW, 14,
            getDialogueModeButtonMessage(),
            b -> {
                switchDialogueMode();
                if (b instanceof TooltipButton tb) {
                    tb.withTooltip(getDialogueModeTooltip());
                }
            }
        ).withTooltip(getDialogueModeTooltip()));

        int y = panelY + 26;
        int lineRowY = y;
        int oncePerPlayerSectionWidth = 110;
        // Leaves 110 pixels plus a 4-pixel gap for the once-per-player checkbox, with a floor of
        // 120. With contentW 320 the field is 206 wide.
        int lineFieldWidth = Math.max(120, contentW - oncePerPlayerSectionWidth - 4);
        lineField = new EditBox(this.font, contentX, lineRowY, lineFieldWidth, 14, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.line"));
        lineField.setMaxLength(220);
        lineField.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.line"));

        // The checkbox has an empty label; render draws its text 22 pixels to the right. Its
        // listener writes the selection straight into the current draft, and the index guard skips
        // the write when no draft is selected.
        oncePerPlayerCheckbox = addRenderableWidget(Checkbox.builder(Component.empty(), this.font)
            .pos(contentX + lineFieldWidth + 4, lineRowY - 1)
            .selected(false)
            .onValueChange((checkbox, selected) -> {
                if (currentIndex < 0 || currentIndex >= entries.size()) return;
                entries.get(currentIndex).oncePerPlayer = selected;
            })
            .build());

        y = lineRowY + 16;
        int optionWidth = 92;
        int jumpWidth = 22;
        int toggleWidth = 30;
        // The command column takes what is left of the row after the option, jump and battle
        // columns and three 4-pixel gaps: 320 - 92 - 4 - 22 - 4 - 30 - 4 = 164.
        int commandWidth = contentW - optionWidth - 4 - jumpWidth - 4 - toggleWidth - 4;

        option1Field = new EditBox(this.font, contentX, y, optionWidth, 14, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.option_1"));
        option1Field.setMaxLength(90);
        option1Field.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.option_1"));
        option1CommandField = new EditBox(this.font, contentX + optionWidth + 4, y, commandWidth, 14, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.command_1"));
        option1CommandField.setMaxLength(220);
        option1CommandField.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.command_1"));
        // Each press steps the option's jump number through 0..entries.size() and wraps. With 3
        // drafts it goes 0, 1, 2, 3, 0. The count is read at press time, so it follows later adds
        // and deletes.
        option1JumpButton = addRenderableWidget(new TooltipButton(
            contentX + optionWidth + 4 + commandWidth + 4,
            y,
            jumpWidth,
            14,
            getJumpToLineMessage(0),
            b -> {
                DraftEntry entry = entries.get(currentIndex);
                int maxLine = entries.size();
                entry.jumpLineOption1 = (entry.jumpLineOption1 + 1) % (maxLine + 1);
                b.setMessage(getJumpToLineMessage(entry.jumpLineOption1));
            }
        ).withTooltip(getJumpToLineTooltip()));
        // Flips the option's battle flag on the current draft and rebuilds the coloured on/off
        // label to match.
        option1BattleToggleButton = addRenderableWidget(new TooltipButton(
            contentX + optionWidth + 4 + commandWidth + 4 + jumpWidth + 4,
            y,
            toggleWidth,
            14,
            getOptionBattleToggleMessage(false),
            b -> {
                DraftEntry entry = entries.get(currentIndex);
                entry.startBattleOnOption1 = !entry.startBattleOnOption1;
                b.setMessage(getOptionBattleToggleMessage(entry.startBattleOnOption1));
            }
        ).withTooltip(getOptionBattleToggleTooltip()));

        y += 17;
        option2Field = new EditBox(this.font, contentX, y, optionWidth, 14, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.option_2"));
        option2Field.setMaxLength(90);
        option2Field.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.option_2"));
        option2CommandField = new EditBox(this.font, contentX + optionWidth + 4, y, commandWidth, 14, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.command_2"));
        option2CommandField.setMaxLength(220);
        option2CommandField.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.command_2"));
        // Same jump cycling as option 1, applied to the second option slot of the current draft.
        option2JumpButton = addRenderableWidget(new TooltipButton(
            contentX + optionWidth + 4 + commandWidth + 4,
            y,
            jumpWidth,
            14,
            getJumpToLineMessage(0),
            b -> {
                DraftEntry entry = entries.get(currentIndex);
                int maxLine = entries.size();
                entry.jumpLineOption2 = (entry.jumpLineOption2 + 1) % (maxLine + 1);
                b.setMessage(getJumpToLineMessage(entry.jumpLineOption2));
            }
        ).withTooltip(getJumpToLineTooltip()));
        // Same battle toggle as option 1, applied to the second option slot.
        option2BattleToggleButton = addRenderableWidget(new TooltipButton(
            contentX + optionWidth + 4 + commandWidth + 4 + jumpWidth + 4,
            y,
            toggleWidth,
                14,
            getOptionBattleToggleMessage(false),
            b -> {
                DraftEntry entry = entries.get(currentIndex);
                entry.startBattleOnOption2 = !entry.startBattleOnOption2;
                b.setMessage(getOptionBattleToggleMessage(entry.startBattleOnOption2));
            }
        ).withTooltip(getOptionBattleToggleTooltip()));

        y += 17;
        option3Field = new EditBox(this.font, contentX, y, optionWidth, 14, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.option_3"));
        option3Field.setMaxLength(90);
        option3Field.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.option_3"));
        option3CommandField = new EditBox(this.font, contentX + optionWidth + 4, y, commandWidth, 14, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.command_3"));
        option3CommandField.setMaxLength(220);
        option3CommandField.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.command_3"));
        // Same jump cycling as option 1, applied to the third option slot.
        option3JumpButton = addRenderableWidget(new TooltipButton(
            contentX + optionWidth + 4 + commandWidth + 4,
            y,
            jumpWidth,
            14,
            getJumpToLineMessage(0),
            b -> {
                DraftEntry entry = entries.get(currentIndex);
                int maxLine = entries.size();
                entry.jumpLineOption3 = (entry.jumpLineOption3 + 1) % (maxLine + 1);
                b.setMessage(getJumpToLineMessage(entry.jumpLineOption3));
            }
        ).withTooltip(getJumpToLineTooltip()));
        // Same battle toggle as option 1, applied to the third option slot.
        option3BattleToggleButton = addRenderableWidget(new TooltipButton(
            contentX + optionWidth + 4 + commandWidth + 4 + jumpWidth + 4,
            y,
            toggleWidth,
                14,
            getOptionBattleToggleMessage(false),
            b -> {
                DraftEntry entry = entries.get(currentIndex);
                entry.startBattleOnOption3 = !entry.startBattleOnOption3;
                b.setMessage(getOptionBattleToggleMessage(entry.startBattleOnOption3));
            }
        ).withTooltip(getOptionBattleToggleTooltip()));

        // The step list starts 34 pixels below the third option row, which leaves room for its
        // header text 10 pixels above it.
        y += 34;
        stepListX = contentX;
        stepListY = y;
        stepListWidth = contentW;
        stepListHeaderY = stepListY - 10;

        // The Add and Delete buttons sit in the header row to the right of the list label, shifted
        // up 5 pixels so they line up with the text.
        addRenderableWidget(new CobblemonStyledButton(stepListX + 34, stepListHeaderY - 5, 68, 12, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.add"), b -> addEntry()));
        addRenderableWidget(new CobblemonStyledButton(stepListX + 106, stepListHeaderY - 5, 56, 12, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.delete"), b -> deleteEntry()));

        // Bottom edge of the step list: 6 rows of 12 pixels below its top.
        int listBottomY = stepListY + STEP_LIST_ROWS * STEP_ROW_HEIGHT;
        // The action block would start 68 pixels above the panel bottom, but it is pushed down to
        // clear the list by 10. Here stepListY is panelY + 110, so the list ends at panelY + 182
        // and the result is max(panelY + 188, panelY + 192) = panelY + 192. The last button row
        // then ends at panelY + 248, inside the 256-pixel panel.
        int actionRowY = panelY + panelHeight - 16 - 20 - 20 - 12;
        actionRowY = Math.max(actionRowY, listBottomY + 10);

        y = actionRowY;
        startBattleToggleButton = addRenderableWidget(new CobblemonStyledButton(
            contentX,
            y,
            contentW,
            16,
            getStartBattleToggleMessage(),
            b -> {
                startBattleAfterDialogue = !startBattleAfterDialogue;
                b.setMessage(getStartBattleToggleMessage());
            }
        ));
        // Line-of-sight mode disables this toggle, and its label then shows a fixed text instead
        // of on/off.
        startBattleToggleButton.active = !editingLineOfSightDialogue;

        y += 20;
        int victoryLineButtonWidth = 54;
        victoryDialogueToggleButton = addRenderableWidget(new CobblemonStyledButton(
            contentX,
            y,
            contentW - victoryLineButtonWidth - 4,
            16,
            getVictoryDialogueToggleMessage(),
            b -> {
                // Toggles only the victory flag of the mode being edited; the other mode's flag
                // keeps its value.
                setActiveVictoryDialogueOnWin(!getActiveVictoryDialogueOnWin());
                b.setMessage(getVictoryDialogueToggleMessage());
            }
        ));
        victoryDialogueLineButton = addRenderableWidget(new TooltipButton(
            contentX + contentW - victoryLineButtonWidth,
            y,
            victoryLineButtonWidth,
            16,
            getVictoryDialogueStartLineMessage(),
            b -> {
                cycleActiveVictoryDialogueStartLine();
                b.setMessage(getVictoryDialogueStartLineMessage());
            }
        ).withTooltip(getVictoryDialogueStartLineTooltip()));

        y += 20;
        // Four equal buttons share the width with three 4-pixel gaps: (320 - 12) / 4 = 77.
        int actionW = (contentW - 12) / 4;
        // Test sends only the entity id and the mode flag, never the drafts, so edits that have
        // not been saved are not part of the request.
        addRenderableWidget(new CobblemonStyledButton(contentX, y, actionW, 16, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.test"), b -> NetworkHelper.sendToServer(new TestDialoguePacket(entity.getId(), editingLineOfSightDialogue))));
        addRenderableWidget(new CobblemonStyledButton(contentX + actionW + 4, y, actionW, 16, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.save"), b -> saveToServer()));
        addRenderableWidget(new CobblemonStyledButton(contentX + (actionW + 4) * 2, y, actionW, 16, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.clear"), b -> clearCurrent()));
        addRenderableWidget(new CobblemonStyledButton(contentX + (actionW + 4) * 3, y, actionW, 16, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.back"), b -> onClose()));

        addRenderableWidget(lineField);
        addRenderableWidget(option1Field);
        addRenderableWidget(option1CommandField);
        addRenderableWidget(option2Field);
        addRenderableWidget(option2CommandField);
        addRenderableWidget(option3Field);
        addRenderableWidget(option3CommandField);

        // On a rebuild the draft was refreshed from the old widgets at the top of init, so the new
        // widgets get back what had been typed.
        loadCurrentToFields();
    }

    /**
     * Saves the widgets into the current draft before moving back. On the first line the index
     * stays put and the same draft is reloaded.
     */
    private void previousEntry() {
        saveCurrentFromFields();
        if (currentIndex > 0) {
            currentIndex--;
        }
        loadCurrentToFields();
    }

    /**
     * The mode flag flips before loadEntriesFromEntity so that its clamp of the victory start line
     * applies to the new mode. The mode-dependent labels and tooltip are then rebuilt, and the
     * first draft of the new set is shown.
     */
    private void switchDialogueMode() {
        saveCurrentFromFields();
        editingLineOfSightDialogue = !editingLineOfSightDialogue;
        loadEntriesFromEntity(editingLineOfSightDialogue);

        if (dialogueModeButton != null) {
            dialogueModeButton.setMessage(getDialogueModeButtonMessage());
            if (dialogueModeButton instanceof TooltipButton tb) {
                tb.withTooltip(getDialogueModeTooltip());
            }
        }
        if (startBattleToggleButton != null) {
            startBattleToggleButton.active = !editingLineOfSightDialogue;
            startBattleToggleButton.setMessage(getStartBattleToggleMessage());
        }
        if (victoryDialogueToggleButton != null) {
            victoryDialogueToggleButton.setMessage(getVictoryDialogueToggleMessage());
        }
        if (victoryDialogueLineButton != null) {
            victoryDialogueLineButton.setMessage(getVictoryDialogueStartLineMessage());
        }

        loadCurrentToFields();
    }

    /**
     * Saves the widgets into the current draft before moving forward. On the last line the index
     * stays put.
     */
    private void nextEntry() {
        saveCurrentFromFields();
        if (currentIndex < entries.size() - 1) {
            currentIndex++;
        }
        loadCurrentToFields();
    }

    /**
     * Saves the current widgets, then inserts a blank draft right after the current one and
     * selects it, up to 12 drafts. For example, with 3 drafts and index 1 the new draft goes to
     * index 2 and the old third line moves to index 3. Stored jump numbers keep their values; only
     * values above the new count are reset.
     */
    private void addEntry() {
        saveCurrentFromFields();
        if (entries.size() >= 12) {
            return;
        }
        currentIndex = Math.min(currentIndex + 1, entries.size());
        entries.add(currentIndex, new DraftEntry());
        normalizeJumpTargets();
        normalizeVictoryDialogueStartLine();
        loadCurrentToFields();
    }

    /**
     * The removed draft is the one shown in the widgets, so nothing is saved first. With a single
     * draft left it is cleared instead of removed. Removing the last index moves the selection to
     * the new last draft. Jump numbers now above the count drop to 0; for example, with 4 drafts,
     * a jump to 4 becomes 0 once one is deleted.
     */
    private void deleteEntry() {
        if (entries.size() <= 1) {
            clearCurrent();
            return;
        }
        entries.remove(currentIndex);
        if (currentIndex >= entries.size()) {
            currentIndex = entries.size() - 1;
        }
        normalizeJumpTargets();
        normalizeVictoryDialogueStartLine();
        loadCurrentToFields();
    }

    /**
     * Empties the widgets and resets the current draft's once-per-player flag, battle flags and
     * jump numbers to their defaults, then saves the empty widgets into the draft. Other drafts
     * and the mode-level battle and victory settings are left as they are.
     */
    private void clearCurrent() {
        lineField.setValue("");
        option1Field.setValue("");
        option1CommandField.setValue("");
        option2Field.setValue("");
        option2CommandField.setValue("");
        option3Field.setValue("");
        option3CommandField.setValue("");

        DraftEntry entry = entries.get(currentIndex);
        entry.oncePerPlayer = false;
        setOncePerPlayerCheckboxState(false);
        entry.startBattleOnOption1 = false;
        entry.startBattleOnOption2 = false;
        entry.startBattleOnOption3 = false;

        if (option1BattleToggleButton != null) {
            option1BattleToggleButton.setMessage(getOptionBattleToggleMessage(false));
        }
        if (option2BattleToggleButton != null) {
            option2BattleToggleButton.setMessage(getOptionBattleToggleMessage(false));
        }
        if (option3BattleToggleButton != null) {
            option3BattleToggleButton.setMessage(getOptionBattleToggleMessage(false));
        }

        entry.jumpLineOption1 = 0;
        entry.jumpLineOption2 = 0;
        entry.jumpLineOption3 = 0;
        if (option1JumpButton != null) {
            option1JumpButton.setMessage(getJumpToLineMessage(0));
        }
        if (option2JumpButton != null) {
            option2JumpButton.setMessage(getJumpToLineMessage(0));
        }
        if (option3JumpButton != null) {
            option3JumpButton.setMessage(getJumpToLineMessage(0));
        }
        saveCurrentFromFields();
    }

    /**
     * Copies widget contents into the current draft. The index guard makes it a no-op when no
     * draft is selected. Jump numbers and battle flags are not read here, because their buttons
     * already write to the draft when pressed.
     */
    private void saveCurrentFromFields() {
        if (currentIndex < 0 || currentIndex >= entries.size()) {
            return;
        }
        DraftEntry entry = entries.get(currentIndex);
        entry.line = lineField.getValue();
        entry.option1 = option1Field.getValue();
        entry.command1 = option1CommandField.getValue();
        entry.option2 = option2Field.getValue();
        entry.command2 = option2CommandField.getValue();
        entry.option3 = option3Field.getValue();
        entry.command3 = option3CommandField.getValue();
        // A missing checkbox counts as unchecked.
        entry.oncePerPlayer = oncePerPlayerCheckbox != null && oncePerPlayerCheckbox.selected();
    }

    /**
     * Fills the widgets from the current draft. The null checks cover buttons that have not been
     * built yet.
     */
    private void loadCurrentToFields() {
        if (currentIndex < 0 || currentIndex >= entries.size()) {
            return;
        }
        DraftEntry entry = entries.get(currentIndex);
        lineField.setValue(entry.line);
        option1Field.setValue(entry.option1);
        option1CommandField.setValue(entry.command1);
        option2Field.setValue(entry.option2);
        option2CommandField.setValue(entry.command2);
        option3Field.setValue(entry.option3);
        option3CommandField.setValue(entry.command3);
        setOncePerPlayerCheckboxState(entry.oncePerPlayer);
        if (option1BattleToggleButton != null) {
            option1BattleToggleButton.setMessage(getOptionBattleToggleMessage(entry.startBattleOnOption1));
        }
        if (option2BattleToggleButton != null) {
            option2BattleToggleButton.setMessage(getOptionBattleToggleMessage(entry.startBattleOnOption2));
        }
        if (option3BattleToggleButton != null) {
            option3BattleToggleButton.setMessage(getOptionBattleToggleMessage(entry.startBattleOnOption3));
        }
        if (option1JumpButton != null) {
            option1JumpButton.setMessage(getJumpToLineMessage(entry.jumpLineOption1));
        }
        if (option2JumpButton != null) {
            option2JumpButton.setMessage(getJumpToLineMessage(entry.jumpLineOption2));
        }
        if (option3JumpButton != null) {
            option3JumpButton.setMessage(getJumpToLineMessage(entry.jumpLineOption3));
        }
    }

    /**
     * Resets to 0 any jump number above the current draft count. Values from 0 to the count are
     * kept as they are.
     */
    private void normalizeJumpTargets() {
        int maxLine = entries.size();
        for (DraftEntry entry : entries) {
            if (entry.jumpLineOption1 > maxLine) {
                entry.jumpLineOption1 = 0;
            }
            if (entry.jumpLineOption2 > maxLine) {
                entry.jumpLineOption2 = 0;
            }
            if (entry.jumpLineOption3 > maxLine) {
                entry.jumpLineOption3 = 0;
            }
        }
    }

    /**
     * Clamps the active mode's victory start line to 1..max(1, size); for example, 5 with 3 drafts
     * becomes 3. The other mode's value is left alone because its own draft count is not known
     * here. The button label is refreshed afterwards.
     */
    private void normalizeVictoryDialogueStartLine() {
        int maxLine = Math.max(1, entries.size());
        if (editingLineOfSightDialogue) {
            if (lineOfSightVictoryDialogueStartLine < 1) {
                lineOfSightVictoryDialogueStartLine = 1;
            } else if (lineOfSightVictoryDialogueStartLine > maxLine) {
                lineOfSightVictoryDialogueStartLine = maxLine;
            }
        } else {
            if (interactVictoryDialogueStartLine < 1) {
                interactVictoryDialogueStartLine = 1;
            } else if (interactVictoryDialogueStartLine > maxLine) {
                interactVictoryDialogueStartLine = maxLine;
            }
        }

        if (victoryDialogueLineButton != null) {
            victoryDialogueLineButton.setMessage(getVictoryDialogueStartLineMessage());
        }
    }

    private boolean getActiveVictoryDialogueOnWin() {
        return editingLineOfSightDialogue ? lineOfSightVictoryDialogueOnWin : interactVictoryDialogueOnWin;
    }

    private void setActiveVictoryDialogueOnWin(boolean enabled) {
        if (editingLineOfSightDialogue) {
            lineOfSightVictoryDialogueOnWin = enabled;
        } else {
            interactVictoryDialogueOnWin = enabled;
        }
    }

    private int getActiveVictoryDialogueStartLine() {
        return editingLineOfSightDialogue ? lineOfSightVictoryDialogueStartLine : interactVictoryDialogueStartLine;
    }

    /**
     * Steps the active mode's start line through 1..maxLine and wraps. With 3 drafts it goes 1, 2,
     * 3, 1.
     */
    private void cycleActiveVictoryDialogueStartLine() {
        int maxLine = Math.max(1, entries.size());
        if (editingLineOfSightDialogue) {
            lineOfSightVictoryDialogueStartLine++;
            if (lineOfSightVictoryDialogueStartLine > maxLine) {
                lineOfSightVictoryDialogueStartLine = 1;
            }
        } else {
            interactVictoryDialogueStartLine++;
            if (interactVictoryDialogueStartLine > maxLine) {
                interactVictoryDialogueStartLine = 1;
            }
        }
    }

    /**
     * Centres the current line in the 6 visible rows and clamps the window to the list. For
     * example, with 10 drafts and index 7: 7 - 3 = 4, and maxStart is 4, so rows show drafts 4..9.
     * With index 1, -2 becomes 0.
     */
    private int getStepListStartIndex() {
        if (entries.size() <= STEP_LIST_ROWS) {
            return 0;
        }

        int centeredStart = currentIndex - (STEP_LIST_ROWS / 2);
        int maxStart = entries.size() - STEP_LIST_ROWS;
        if (centeredStart < 0) {
            centeredStart = 0;
        }
        if (centeredStart > maxStart) {
            centeredStart = maxStart;
        }
        return centeredStart;
    }

    /**
     * A left click inside the list area selects the row under the cursor, using the same start
     * index render uses, after saving the widgets into the old draft. Clicks on empty rows past
     * the last draft, and all other clicks, go to the normal widget handling.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0
            && mouseX >= stepListX
            && mouseX < stepListX + stepListWidth
            && mouseY >= stepListY
            && mouseY < stepListY + STEP_LIST_ROWS * STEP_ROW_HEIGHT) {
            // Integer row from the pixel offset; for example, mouseY 30 pixels below the list top
            // gives 30 / 12 = row 2.
            int row = (int) ((mouseY - stepListY) / STEP_ROW_HEIGHT);
            int idx = getStepListStartIndex() + row;
            if (idx >= 0 && idx < entries.size()) {
                saveCurrentFromFields();
                currentIndex = idx;
                loadCurrentToFields();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Builds the final entry list from the drafts, skipping options whose text is blank. The
     * remaining options move forward, so if option 2 is blank, option 3 is sent second. The result
     * of CloneDialogueUtils.sanitize is what gets packed.
     */
    private void saveToServer() {
        saveCurrentFromFields();

        List<CloneDialogueEntry> finalEntries = new ArrayList<>();
        for (DraftEntry draft : entries) {
            List<CloneDialogueOption> options = new ArrayList<>();
            if (!draft.option1.isBlank()) {
                options.add(new CloneDialogueOption(draft.option1, draft.command1, draft.startBattleOnOption1, draft.jumpLineOption1));
            }
            if (!draft.option2.isBlank()) {
                options.add(new CloneDialogueOption(draft.option2, draft.command2, draft.startBattleOnOption2, draft.jumpLineOption2));
            }
            if (!draft.option3.isBlank()) {
                options.add(new CloneDialogueOption(draft.option3, draft.command3, draft.startBattleOnOption3, draft.jumpLineOption3));
            }
            finalEntries.add(new CloneDialogueEntry(draft.line, options, draft.oncePerPlayer));
        }

        finalEntries = CloneDialogueUtils.sanitize(finalEntries);
        List<DialogueConfigPacket.DialogueEntryData> packetEntries = new ArrayList<>();
        for (CloneDialogueEntry entry : finalEntries) {
            List<DialogueConfigPacket.DialogueOptionData> options = new ArrayList<>();
            for (CloneDialogueOption option : entry.options()) {
                options.add(new DialogueConfigPacket.DialogueOptionData(
                    option.text(),
                    option.command(),
                    option.startBattleOnSelect(),
                    option.jumpToLine()
                ));
            }
            packetEntries.add(new DialogueConfigPacket.DialogueEntryData(entry.text(), options, entry.oncePerPlayer()));
        }
        // Only the current mode's entries are sent, but the packet also carries the start-battle
        // flag and the victory flags and start lines of both modes.
        NetworkHelper.sendToServer(new DialogueConfigPacket(
            entity.getId(),
            editingLineOfSightDialogue,
            startBattleAfterDialogue,
            interactVictoryDialogueOnWin,
            interactVictoryDialogueStartLine,
            lineOfSightVictoryDialogueOnWin,
                lineOfSightVictoryDialogueStartLine,
            packetEntries
        ));
    }

    /**
     * In line-of-sight mode the label ignores startBattleAfterDialogue and shows a fixed text.
     */
    private Component getStartBattleToggleMessage() {
        if (editingLineOfSightDialogue) {
            return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.start_battle_los_forced");
        }
        return Component.translatable(
            "gui.cobblemon-secret-base-trainer.dialogue_editor.start_battle",
            Component.translatable(startBattleAfterDialogue
                ? "gui.cobblemon-secret-base-trainer.dialogue_editor.on"
                : "gui.cobblemon-secret-base-trainer.dialogue_editor.off")
        );
    }

    private Component getVictoryDialogueToggleMessage() {
        return Component.translatable(
            "gui.cobblemon-secret-base-trainer.dialogue_editor.victory_dialogue",
            Component.translatable(getActiveVictoryDialogueOnWin()
                ? "gui.cobblemon-secret-base-trainer.dialogue_editor.on"
                : "gui.cobblemon-secret-base-trainer.dialogue_editor.off")
        );
    }

    private Component getVictoryDialogueStartLineMessage() {
        return Component.translatable(
            "gui.cobblemon-secret-base-trainer.dialogue_editor.victory_line",
            getActiveVictoryDialogueStartLine()
        );
    }

    private Component getVictoryDialogueStartLineTooltip() {
        return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.victory_line");
    }

    /**
     * The on and off labels carry different text colours so that per-option battle state can be
     * read at a glance.
     */
    private Component getOptionBattleToggleMessage(boolean enabled) {
        if (enabled) {
            return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.on")
                .withStyle(style -> style.withColor(0x55FF55));
        }
        return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.off")
            .withStyle(style -> style.withColor(0xFF5555));
    }

    /**
     * Shows the raw jump number, including 0.
     */
    private Component getJumpToLineMessage(int line) {
        return Component.literal(String.valueOf(line));
    }

    private Component getDialogueModeMessage() {
        return Component.translatable(
            "gui.cobblemon-secret-base-trainer.dialogue_editor.mode",
            Component.translatable(editingLineOfSightDialogue
                ? "gui.cobblemon-secret-base-trainer.dialogue_editor.mode.los"
                : "gui.cobblemon-secret-base-trainer.dialogue_editor.mode.interact")
        );
    }

    private Component getDialogueModeButtonMessage() {
        return Component.translatable(editingLineOfSightDialogue
            ? "gui.cobblemon-secret-base-trainer.dialogue_editor.mode_button.los"
            : "gui.cobblemon-secret-base-trainer.dialogue_editor.mode_button.interact");
    }

    private Component getJumpToLineTooltip() {
        return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.jump_line");
    }

    private Component getOptionBattleToggleTooltip() {
        return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.battle_toggle");
    }

    /**
     * Skips the call while the checkbox is not built yet.
     */
    private void setOncePerPlayerCheckboxState(boolean selected) {
        if (oncePerPlayerCheckbox == null) {
            return;
        }
        // The checkbox has no setter, so it is toggled through onPress.
        if (oncePerPlayerCheckbox.selected() != selected) {
            // onPress also runs the checkbox's onValueChange listener, which writes the same value
            // into the current draft, so the draft and the checkbox stay in step.
            oncePerPlayerCheckbox.onPress();
        }
    }

    private Component getOncePerPlayerLabel() {
        return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.once_per_player");
    }

    private Component getOncePerPlayerTooltip() {
        return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.once_per_player");
    }

    private Component getDialogueModeTooltip() {
        if (editingLineOfSightDialogue) {
            return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.mode.los");
        }
        return Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.tooltip.mode.interact");
    }

    /**
     * Paints its own dim overlay and bordered panel (renderBackground is empty), then labels and
     * the step list, then the widgets through super.render. Tooltips are drawn last so they cover
     * the widgets.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xA0000000);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xF0141923);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF32466E);
        graphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);
        graphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF32466E);
        graphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);

        graphics.drawString(this.font, this.title, panelX + 10, panelY + 8, 0xFFFFFFFF, true);
        Component stepLabel = Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.step", currentIndex + 1, entries.size());
        // The step label follows the mode button but is pulled left so that it ends 4 pixels
        // before the Prev button.
        int stepX = dialogueModeButton.getX() + dialogueModeButton.getWidth() + 8;
        int maxStepX = previousLineButton.getX() - this.font.width(stepLabel) - 4;
        if (stepX > maxStepX) {
            stepX = maxStepX;
        }
        graphics.drawString(this.font, stepLabel, stepX, panelY + 8, 0xFFB0C0D8, false);

        graphics.drawString(this.font, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.column.answers"), lineField.getX() + 1, lineField.getY() + 16, 0xFF93A6BF, false);
        if (oncePerPlayerCheckbox != null) {
            graphics.drawString(this.font, getOncePerPlayerLabel(), oncePerPlayerCheckbox.getX() + 22, lineField.getY() + 3, 0xFF93A6BF, false);
        }
        graphics.drawString(this.font, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.column.command"), option1CommandField.getX() + 1, lineField.getY() + 16, 0xFF93A6BF, false);
        graphics.drawString(this.font, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.column.jump"), option1JumpButton.getX() + 1, lineField.getY() + 16, 0xFF93A6BF, false);
        graphics.drawString(this.font, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.column.battle"), option1BattleToggleButton.getX() + 1, lineField.getY() + 16, 0xFF93A6BF, false);

        graphics.drawString(this.font, Component.translatable("gui.cobblemon-secret-base-trainer.dialogue_editor.lines"), stepListX + 1, stepListHeaderY, 0xFF93A6BF, false);
        int start = getStepListStartIndex();
        // All 6 row backgrounds are drawn even when there are fewer drafts; only rows with a draft
        // get text.
        for (int row = 0; row < STEP_LIST_ROWS; row++) {
            int index = start + row;
            int y = stepListY + row * STEP_ROW_HEIGHT;
            int bg = 0xFF0E1420;
            if (index == currentIndex) {
                bg = 0xFF233A5E;
            }
            graphics.fill(stepListX, y, stepListX + stepListWidth, y + STEP_ROW_HEIGHT - 1, bg);
            graphics.fill(stepListX, y, stepListX + stepListWidth, y + 1, 0xFF32466E);

            if (index < entries.size()) {
                DraftEntry entry = entries.get(index);
                // Null lines show as empty. Trimmed text longer than 44 characters is cut to 44
                // and followed by "...", so a 50-character line shows its first 44.
                String line = entry.line == null ? "" : entry.line.trim();
                if (line.length() > 44) {
                    line = line.substring(0, 44) + "...";
                }
                String text = (index + 1) + ". " + line;
                graphics.drawString(this.font, text, stepListX + 4, y + 2, 0xFFE3ECF8, false);
            }
        }

        super.render(graphics, mouseX, mouseY, partialTick);
        
        renderCustomTooltips(graphics, mouseX, mouseY);
    }
    
    /**
     * The checkbox tooltip wins when it is hovered. Otherwise the first hovered TooltipButton with
     * a tooltip, in children order, is drawn, and at most one tooltip appears.
     */
    private void renderCustomTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        if (oncePerPlayerCheckbox != null && oncePerPlayerCheckbox.isHovered()) {
            CustomTooltipRenderer.renderTooltip(graphics, this.font, getOncePerPlayerTooltip(), mouseX, mouseY, this.width, this.height);
            return;
        }
        for (GuiEventListener child : this.children()) {
            if (child instanceof TooltipButton button && button.isHovered() && button.hasCustomTooltip()) {
                CustomTooltipRenderer.renderTooltip(graphics, this.font, button.getCustomTooltip(), mouseX, mouseY, this.width, this.height);
                break;
            }
        }
    }

    /**
     * Left empty so no default background is drawn; render paints its own overlay.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Returns to the screen that opened this one without sending anything, so unsaved drafts are
     * dropped.
     */
    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }

    /**
     * Keeps the game running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Mutable working copy of one dialogue line with three fixed option slots. Strings start
     * empty, so new drafts never pass null to the edit boxes.
     */
    private static final class DraftEntry {
        private String line = "";
        private String option1 = "";
        private String command1 = "";
        private String option2 = "";
        private String command2 = "";
        private String option3 = "";
        private String command3 = "";
        private int jumpLineOption1 = 0;
        private int jumpLineOption2 = 0;
        private int jumpLineOption3 = 0;
        private boolean oncePerPlayer = false;
        private boolean startBattleOnOption1 = false;
        private boolean startBattleOnOption2 = false;
        private boolean startBattleOnOption3 = false;

        /**
         * Copies options into slots by position; options beyond the third are not carried. Slots
         * with no option keep blank text, jump 0 and battle off, which saveToServer then drops as
         * blank.
         */
        private static DraftEntry fromEntry(CloneDialogueEntry entry) {
            DraftEntry draft = new DraftEntry();
            draft.line = entry.text();
            draft.oncePerPlayer = entry.oncePerPlayer();
            if (entry.options().size() > 0) {
                draft.option1 = entry.options().get(0).text();
                draft.command1 = entry.options().get(0).command();
                draft.jumpLineOption1 = entry.options().get(0).jumpToLine();
                draft.startBattleOnOption1 = entry.options().get(0).startBattleOnSelect();
            }
            if (entry.options().size() > 1) {
                draft.option2 = entry.options().get(1).text();
                draft.command2 = entry.options().get(1).command();
                draft.jumpLineOption2 = entry.options().get(1).jumpToLine();
                draft.startBattleOnOption2 = entry.options().get(1).startBattleOnSelect();
            }
            if (entry.options().size() > 2) {
                draft.option3 = entry.options().get(2).text();
                draft.command3 = entry.options().get(2).command();
                draft.jumpLineOption3 = entry.options().get(2).jumpToLine();
                draft.startBattleOnOption3 = entry.options().get(2).startBattleOnSelect();
            }
            return draft;
        }

    }
}
