/*
 * Edits the battle settings of one BattleCloneEntity and sends them to the server. The constructor
 * copies the entity's current values into private fields and turns stored display names back into
 * keys. init builds the widgets from those fields, and the click handlers change the fields.
 * saveConfiguration parses and clamps the text boxes, then sends one BattleConfigPacket. The panel
 * is laid out in a virtual coordinate space scaled by uiScale, so render and every mouse override
 * divide incoming coordinates by that scale. Battle, remove, rewards and team requests each send
 * one packet keyed by the entity id, and a skin download runs on a worker thread that posts its
 * results back to the client thread.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.google.gson.Gson;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.audio.MusicFileIndex;
import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;
import com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.BattleConfigPacket;
import com.ralvivel.secretbasetrainer.network.OpenRewardsPacket;
import com.ralvivel.secretbasetrainer.network.OwnerBattlePacket;
import com.ralvivel.secretbasetrainer.network.RemoveClonePacket;
import com.ralvivel.secretbasetrainer.network.RequestTeamPacket;
import com.ralvivel.secretbasetrainer.network.UpdateSkinPacket;
import com.ralvivel.secretbasetrainer.network.UploadSkinPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * GUI screen for configuring battle clone settings.
 */
@Environment(EnvType.CLIENT)
public class BattleCloneConfigScreen extends Screen {
    /**
     * Upper bound for uiScale: computeUiScale returns the smallest of this, 1.0 and the
     * fit-to-window scale, so even a large window draws the panel at 0.9 of its virtual size.
     */
    private static final float CONFIG_UI_SCALE = 0.9f;
    
    // Color scheme
    private static final int PANEL_BG = 0xF5141923;
    private static final int HEADER_BG = 0xFF1E283C;
    private static final int SECTION_BG = 0xFF19202D;
    private static final int BORDER_COLOR = 0xFF32466E;
    private static final int BORDER_HIGHLIGHT = 0xFF648CC8;
    private static final int ACCENT_COLOR = 0xFF78B4FF;
    private static final int ACCENT_SECONDARY = 0xFFFFB464;
    private static final int TEXT_PRIMARY = 0xFFFFFFFF;
    private static final int TEXT_SECONDARY = 0xFFC8DCF0;
    private static final int TEXT_DIM = 0xFF8CA0B4;
    private static final int WINS_COLOR = 0xFF64FF96;
    private static final int LOSSES_COLOR = 0xFFFF6478;
    
    /**
     * Source of every initial value, and its network id is the key in every packet this screen
     * sends.
     */
    private final BattleCloneEntity entity;
    /**
     * Null means no battle type is chosen yet; updateButtonStates then disables Save and Battle.
     * The constructor fills it from the entity's stored enum name.
     */
    private BattleFormat selectedFormat = null;
    /**
     * Always one of FORMAT_KEYS while the screen is open; it is turned into a display name by
     * getDisplayNameForSave only when it is sent.
     */
    private String battleFormatCustom = "custom_rules";
    private int levelLimit = 50;
    private boolean levelLimitEnabled = false;
    private boolean teamSizeEnabled = false;
    private int teamSizeLimit = 6;
    private boolean monotype = false;
    private boolean noBagItems = false;
    private boolean noHeldItems = false;
    private boolean noLegendary = false;
    /**
     * Always one of AI_KEYS; saved as a capitalised display name through getAIDisplayNameForSave.
     */
    private String aiDifficulty = "medium";
    private int battleCooldownMinutes = 0;
    private boolean lineOfSightBattleEnabled = false;
    private int lineOfSightBattleRange = 6;
    private boolean requireRewards = false;
    private boolean noTera = false;
    private boolean noDynamax = false;
    private boolean teraSlotRestrictionEnabled = false;
    private boolean dynamaxSlotRestrictionEnabled = false;
    /**
     * Team slot numbers allowed to use the gimmick, in insertion order; applyGimmickSlotSelections
     * keeps only values from 1 up to the team size.
     */
    private final Set<Integer> allowedTeraSlots = new LinkedHashSet<>();
    private final Set<Integer> allowedDynamaxSlots = new LinkedHashSet<>();
    private String customName = "";
    private String selectedSkin = "";
    private boolean infiniteRewards = false;
    private boolean randomSavedTeamsOnChallenge = false;
    /**
     * Names of saved teams picked for the random pool; when this set is empty at save time, every
     * saved team with data is included.
     */
    private final Set<String> selectedRandomSavedTeams = new LinkedHashSet<>();
    private String battleMusic = "";
    private String linkId = "";
    /**
     * Comma-separated link ids as shown in the text box; parsed into a list only at save time.
     */
    private String requiredDefeatsRaw = "";
    private String requiredDefeatsLockedMessage = "";
    /**
     * Recomputed on every init from the player's permission level; it gates both the dialogue
     * editor button and the infinite-rewards checkbox.
     */
    private boolean canEditInfiniteRewards = false;
    private List<String> availableSkins;
    /**
     * 0 stands for the owner's own skin, and n stands for availableSkins[n - 1].
     */
    private int skinIndex = 0;
    /**
     * 0 means no forced level; the checkbox is shown ticked only for values above 0.
     */
    private int forcedBattleLevel = 0;
    /**
     * 0 stands for no music, and n stands for availableMusic[n - 1].
     */
    private int musicIndex = 0;
    private List<String> availableMusic;
    /**
     * Maps each ogg file name to its namespaced sound id; it is rebuilt by getMusicFiles and read
     * by syncMusicIndexFromCurrent.
     */
    private final Map<String, String> musicFileNameToSoundId = new HashMap<>();
    
    /**
     * Widgets kept as fields because handlers, updateButtonStates and saveConfiguration read them
     * after init; every init replaces them with new instances.
     */
    private Button singlesButton;
    private Button doublesButton;
    private Button triplesButton;
    private EditBox levelLimitField;
    private EditBox customNameField;
    private EditBox linkIdField;
    private EditBox requiredDefeatsField;
    private EditBox requiredDefeatsLockedMessageField;
    private Checkbox teamSizeCheckbox;
    private EditBox teamSizeField;
    private EditBox cooldownField;
    private Checkbox lineOfSightCheckbox;
    private EditBox lineOfSightRangeField;
    private Checkbox forcedLevelCheckbox;
    private EditBox forcedLevelField;
    private Checkbox monotypeCheckbox;
    private Checkbox noLegendaryCheckbox;
    private Checkbox limitLevelCheckbox;
    private Button saveConfigButton;
    private Button battleButton;
    private Button removeCloneButton;
    private Button musicButton;
    
    // Panel dimensions
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Factor between virtual units and screen coordinates, set by computeUiScale in init and used
     * by every mouse override.
     */
    private float uiScale = 1.0F;
    
    // Predefined battle format keys
    private static final String[] FORMAT_KEYS = {"little_league", "great_league", "ultra_league", "master_league", "custom_rules", "no_restrictions"};
    
    // Predefined AI difficulty keys
    private static final String[] AI_KEYS = {"easy", "medium", "hard", "extreme"};
    
    /**
     * Reads every setting from the entity once; init later builds widgets from these fields, so
     * anything not copied here shows its field default.
     */
    public BattleCloneConfigScreen(BattleCloneEntity entity) {
        super(Component.translatable("gui.cobblemon-secret-base-trainer.config.title"));
        this.entity = entity;
        
        // Initialize from entity
        String currentFormat = entity.getBattleFormat();
        // A blank stored format leaves selectedFormat null, and an unknown name makes valueOf
        // throw, which is caught and also leaves it null.
        if (currentFormat != null && !currentFormat.isBlank()) {
            try {
                this.selectedFormat = BattleFormat.valueOf(currentFormat);
            } catch (IllegalArgumentException e) {
                this.selectedFormat = null;
            }
        }
        
        // Load configuration data from entity
        this.levelLimitEnabled = entity.isLevelLimitEnabled();
        this.noBagItems = entity.isNoBagItems();
        this.noHeldItems = entity.isNoHeldItems();
        this.monotype = entity.isMonotype();
        this.noLegendary = entity.isNoLegendary();
        
        // Convert saved display names back to keys
        this.aiDifficulty = convertToKey(entity.getAIDifficulty(), AI_KEYS, "medium");
        this.battleFormatCustom = convertToFormatKey(entity.getBattleFormatCustom());
        this.levelLimit = entity.getLevelLimit();
        this.battleCooldownMinutes = entity.getBattleCooldownMinutes();
        this.lineOfSightBattleEnabled = entity.isLineOfSightBattleEnabled();
        this.lineOfSightBattleRange = entity.getLineOfSightBattleRange();
        this.teamSizeEnabled = entity.isTeamSizeEnabled();
        this.teamSizeLimit = entity.getTeamSizeLimit();
        this.requireRewards = entity.isRequireRewards();
        this.noTera = entity.isNoTera();
        this.noDynamax = entity.isNoDynamax();
        this.teraSlotRestrictionEnabled = entity.isTeraSlotRestrictionEnabled();
        this.dynamaxSlotRestrictionEnabled = entity.isDynamaxSlotRestrictionEnabled();
        // The copied elements live in this screen's own sets, so edits here do not add to or
        // remove from the collections the entity returned.
        this.allowedTeraSlots.clear();
        this.allowedTeraSlots.addAll(entity.getAllowedTeraSlots());
        this.allowedDynamaxSlots.clear();
        this.allowedDynamaxSlots.addAll(entity.getAllowedDynamaxSlots());
        this.forcedBattleLevel = entity.getForcedBattleLevel();
        this.customName = entity.getCloneCustomName() != null ? entity.getCloneCustomName() : "";
        this.infiniteRewards = entity.isInfiniteRewards();
        this.randomSavedTeamsOnChallenge = entity.isRandomSavedTeamsOnChallenge();
        this.selectedRandomSavedTeams.addAll(entity.getRandomSavedTeamPoolNames());
        this.battleMusic = entity.getBattleMusic() != null ? entity.getBattleMusic() : "";
        this.linkId = entity.getLinkId() != null ? entity.getLinkId() : "";
        // Joined with ", " so it matches parseRequiredDefeatIdsForSave: ["a","b"] becomes "a, b",
        // and saving gives back ["a","b"].
        this.requiredDefeatsRaw = String.join(", ", entity.getRequiredDefeatLinkIds());
        this.requiredDefeatsLockedMessage = entity.getRequiredDefeatsLockedMessage() != null ? entity.getRequiredDefeatsLockedMessage() : "";
        
        // Load available skins
        CloneSkinManager.refreshSkinList();
        this.availableSkins = CloneSkinManager.getAvailableSkins();
        this.selectedSkin = entity.getSelectedSkin() != null ? entity.getSelectedSkin() : "";
        
        // Find current skin index
        this.skinIndex = 0;
        // If the stored skin is not in the list, skinIndex stays 0 and the button shows the owner
        // label, while selectedSkin still holds the stored name and is sent on save.
        if (!selectedSkin.isEmpty()) {
            for (int i = 0; i < availableSkins.size(); i++) {
                if (availableSkins.get(i).equals(selectedSkin)) {
                    // Shifted by one because index 0 is reserved for the owner's skin; a match at
                    // list position 2 gives skinIndex 3.
                    this.skinIndex = i + 1;
                    break;
                }
            }
        }

        // Load available music files
        this.availableMusic = getMusicFiles();
        syncMusicIndexFromCurrent();
    }
    
    /**
     * Gets list of available music file names
     */
    private List<String> getMusicFiles() {
        List<String> musicFiles = new ArrayList<>();
        // The map is cleared first so entries from an earlier scan do not survive a rebuild.
        this.musicFileNameToSoundId.clear();
        
        try {
            Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
                // Falls back to a path relative to the working directory when the mod reports no
                // config directory.
                Path musicDir = configDir != null 
                    ? configDir.resolve("cobblemon_secret_base_trainer").resolve("music")
                    : Path.of("config/cobblemon_secret_base_trainer/music");
            
            // Creates the folder when it is absent so the index has a directory to scan; an
            // existing folder is left as is.
            Files.createDirectories(musicDir);

            MusicFileIndex index = new MusicFileIndex(musicDir);
            index.rebuild();

            for (MusicFileIndex.Entry entry : index.getEntries().values()) {
                // Non-ogg files are left out of both the list and the map, so they can never be
                // selected.
                if (!"ogg".equals(entry.extension())) {
                    continue;
                }
                String soundId = "cobblemon_secret_base_trainer:" + entry.soundPath();
                musicFiles.add(entry.fileName());
                musicFileNameToSoundId.put(entry.fileName(), soundId);
            }
        } catch (Exception e) {
            com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer.LOGGER.error("Failed to load music files: {}", e.getMessage());
        }
        
        return musicFiles;
    }

    /**
     * Restores selected music index when the screen reopens and entity already has music assigned.
     */
    private void syncMusicIndexFromCurrent() {
        musicIndex = 0;
        if (battleMusic.isEmpty()) {
            return;
        }

        // The stored value may be a sound id instead of a file name.
        if (battleMusic.contains(":")) {
            for (Map.Entry<String, String> entry : musicFileNameToSoundId.entrySet()) {
                if (entry.getValue().equals(battleMusic)) {
                    battleMusic = entry.getKey();
                    break;
                }
            }
        }

        for (int i = 0; i < availableMusic.size(); i++) {
            if (availableMusic.get(i).equals(battleMusic)) {
                musicIndex = i + 1;
                return;
            }
        }
    }
    
    /**
     * Converts display name to key for saving
     */
    private String convertToKey(String displayName, String[] keys, String defaultKey) {
        if (displayName == null) return defaultKey;
        String lower = displayName.toLowerCase();
        for (String key : keys) {
            if (key.equals(lower) || key.replace("_", " ").equals(lower)) {
                return key;
            }
        }
        return defaultKey;
    }
    
    /**
     * Converts saved format name to key
     */
    private String convertToFormatKey(String displayName) {
        if (displayName == null || displayName.isEmpty()) return "custom_rules";
        String lower = displayName.toLowerCase().replace(" ", "_");
        for (String key : FORMAT_KEYS) {
            if (key.equals(lower)) return key;
        }
        // Handle display names
        if (displayName.equals("Little League")) return "little_league";
        if (displayName.equals("Great League")) return "great_league";
        if (displayName.equals("Ultra League")) return "ultra_league";
        if (displayName.equals("Master League")) return "master_league";
        if (displayName.equals("Custom Rules")) return "custom_rules";
        if (displayName.equals("No Restrictions")) return "no_restrictions";
        return "custom_rules";
    }
    
    /**
     * Builds the translation key from the format key, so a new FORMAT_KEYS entry needs a matching
     * translation entry.
     */
    private Component getFormatDisplayName(String key) {
        return Component.translatable("gui.cobblemon-secret-base-trainer.config.format." + key);
    }
    
    /**
     * Nests the translated difficulty name inside a prefix translation, which takes it as its
     * argument.
     */
    private Component getAIDisplayName(String key) {
        return Component.translatable(
            "gui.cobblemon-secret-base-trainer.config.ai_prefix",
            Component.translatable("gui.cobblemon-secret-base-trainer.config.ai." + key)
        );
    }
    
    /**
     * The order here is the contract for carrying text across re-inits: values are captured and
     * restored by position, so both uses must see the same boxes in the same order. List.of
     * rejects null elements, so this may only be called after init has assigned all nine fields.
     */
    private List<EditBox> textBoxes() {
        return List.of(customNameField, linkIdField, requiredDefeatsField, requiredDefeatsLockedMessageField,
                levelLimitField, teamSizeField, forcedLevelField, cooldownField, lineOfSightRangeField);
    }

    @Override
    protected void init() {
        super.init();
        // Permission level 2 or higher; without a player this is false, which disables the
        // dialogue button and the infinite-rewards toggle.
        this.canEditInfiniteRewards = minecraft != null && minecraft.player != null && minecraft.player.hasPermissions(2);
        // init runs again when a sub-screen returns here, so the text typed so far is carried into
        // the new boxes.
        List<String> typed = customNameField == null ? null : textBoxes().stream().map(EditBox::getValue).toList();
        
        // The panel has a fixed virtual size; only the scale changes with the window.
        int fullPanelWidth = 290;
        int fullPanelHeight = 364;
        this.panelWidth = fullPanelWidth;
        this.panelHeight = fullPanelHeight;

        // Example: a 427x240 window gives fit scales 411/290 = 1.417 and 224/364 = 0.615, so
        // uiScale is 0.615. The virtual size is then max(290, 694) by max(364, 390), so panelX =
        // 202 and panelY = 13.
        this.uiScale = computeUiScale(fullPanelWidth, fullPanelHeight);
        int virtualWidth = Math.max(panelWidth, Math.round(this.width / this.uiScale));
        int virtualHeight = Math.max(panelHeight, Math.round(this.height / this.uiScale));
        this.panelX = (virtualWidth - panelWidth) / 2;
        this.panelY = (virtualHeight - panelHeight) / 2;

        // Content layout
        int contentX = panelX + 10;
        int contentRight = panelX + panelWidth - 11;
        int contentWidth = contentRight - contentX;
        int y = panelY + 34;
        int rowHeight = 16;
        int rowSpacing = 1;
        
        // Sits in the header's right side, at panelX+196 with a width of 84, and opens the
        // dialogue editor with this screen as its parent.
        Button dialoguesHeaderButton = new CobblemonStyledButton(panelX + panelWidth - 94,
                panelY + 5, 84, 14,
                Component.translatable("gui.cobblemon-secret-base-trainer.config.dialogues"), b -> {
            if (minecraft != null) {
                minecraft.setScreen(new BattleCloneDialogueEditorScreen(this, entity));
            }
        });
        dialoguesHeaderButton.active = canEditInfiniteRewards;
        
        customNameField = new EditBox(font, contentX, y, contentWidth, 14, 
            Component.translatable("gui.cobblemon-secret-base-trainer.config.name"));
        customNameField.setValue(customName);
        customNameField.setMaxLength(32);
        customNameField.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.config.name_hint").withStyle(s -> s.withColor(TEXT_DIM)));
        // Each text row takes 18 units: a 14-high box plus a 4-unit gap.
        y += 18;

        linkIdField = new EditBox(font, contentX, y, contentWidth, 14,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.link_id"));
        linkIdField.setMaxLength(64);
        linkIdField.setValue(linkId);
        linkIdField.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.config.link_id_hint").withStyle(s -> s.withColor(TEXT_DIM)));
        y += 18;

        requiredDefeatsField = new EditBox(font, contentX, y, contentWidth, 14,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.required_defeats"));
        requiredDefeatsField.setMaxLength(256);
        requiredDefeatsField.setValue(requiredDefeatsRaw);
        requiredDefeatsField.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.config.required_defeats_hint").withStyle(s -> s.withColor(TEXT_DIM)));
        y += 18;

        requiredDefeatsLockedMessageField = new EditBox(font, contentX, y, contentWidth, 14,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.locked_message"));
        requiredDefeatsLockedMessageField.setMaxLength(256);
        requiredDefeatsLockedMessageField.setValue(requiredDefeatsLockedMessage);
        requiredDefeatsLockedMessageField.setHint(Component.translatable("gui.cobblemon-secret-base-trainer.config.locked_message_hint")
            .withStyle(s -> s.withColor(TEXT_DIM)));
        y += 18;
        
        // Battle format buttons
        int btnGap = 3;
        // With contentWidth 269 each button is (269-6)/3 = 87 wide; the third one runs to
        // contentRight and gets 89, which absorbs the rounding remainder.
        int btnWidth = (contentWidth - btnGap * 2) / 3;
        int thirdBattleBtnX = contentX + (btnWidth + btnGap) * 2;
        int thirdBattleBtnWidth = contentRight - thirdBattleBtnX;
        
        // Each battle-type button sets selectedFormat and then disables itself through
        // updateButtonStates, so the three act as a radio group.
        singlesButton = new CobblemonStyledButton(contentX, y, btnWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.single_battle"),
            button -> selectFormat(BattleFormat.GEN_9_SINGLES));
        
        doublesButton = new CobblemonStyledButton(contentX + btnWidth + btnGap, y, btnWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.double_battle"),
            button -> selectFormat(BattleFormat.GEN_9_DOUBLES));
        
        triplesButton = new CobblemonStyledButton(thirdBattleBtnX, y, thirdBattleBtnWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.triple_battle"),
            button -> selectFormat(BattleFormat.GEN_9_TRIPLES));
        y += rowHeight + 3;
        
        // Battle Format / AI row
        int columnGap = 5;
        // Both halves are 132 wide: halfWidth = (269-5)/2 = 132 and rightHalfX = contentX+137.
        int halfWidth = (contentWidth - columnGap) / 2;
        int rightHalfX = contentX + halfWidth + columnGap;
        int rightHalfWidth = contentRight - rightHalfX;
        
        Button battleFormatButton = new CobblemonStyledButton(contentX, y, halfWidth, rowHeight,
            getFormatDisplayName(battleFormatCustom),
            button -> cycleBattleFormat(button));
        
        Button aiDifficultyButton = new CobblemonStyledButton(rightHalfX, y, rightHalfWidth, rowHeight,
            getAIDisplayName(aiDifficulty),
            button -> cycleAIDifficulty(button));
        y += rowHeight + 5;
        
        // Two-column checkbox grid matching the screen spacing.
        // Left column: Level config and constraints
        int fieldWidth = 35;
        // The small number boxes end 3 units left of the right column (at contentX+99 to
        // contentX+134), and right-column checkboxes start 3 units inside it, at contentX+140.
        int leftFieldX = rightHalfX - fieldWidth - 3;
        int col2X = rightHalfX + 3;
        // Saved so the right column starts on the same row as the first left checkbox.
        int rightColStartY = y;
        
        limitLevelCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.limit_level"), font)
            .pos(contentX, y)
            .selected(levelLimitEnabled)
            .onValueChange((checkbox, checked) -> {
                levelLimitEnabled = checked;
                if (levelLimitField != null) {
                    levelLimitField.setEditable(checked);
                }
            }).build();
        
        levelLimitField = new EditBox(font, leftFieldX, y + 1, fieldWidth, 12, Component.literal("Level"));
        levelLimitField.setValue(String.valueOf(levelLimit));
        levelLimitField.setMaxLength(3);
        levelLimitField.setEditable(levelLimitEnabled);
        y += rowHeight + rowSpacing;

        teamSizeCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.team_size"), font)
            .pos(contentX, y)
            .selected(teamSizeEnabled)
            .onValueChange((checkbox, checked) -> {
                teamSizeEnabled = checked;
                if (teamSizeField != null) {
                    teamSizeField.setEditable(checked);
                }
            }).build();

        teamSizeField = new EditBox(font, leftFieldX, y + 1, fieldWidth, 12, Component.literal("Size"));
        teamSizeField.setValue(String.valueOf(teamSizeLimit));
        // One character allows only 0-9 to be typed; saveConfiguration then clamps to 1-6, so 9
        // becomes 6 and 0 becomes 1.
        teamSizeField.setMaxLength(1);
        teamSizeField.setEditable(teamSizeEnabled);
        y += rowHeight + rowSpacing;
        
        // Force battle level (0 = disabled)
        forcedLevelCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.force_level"), font)
            .pos(contentX, y)
            .selected(forcedBattleLevel > 0)
            .onValueChange((checkbox, checked) -> {
                if (!checked) {
                    forcedBattleLevel = 0;
                    if (forcedLevelField != null) {
                        forcedLevelField.setValue("0");
                        forcedLevelField.setEditable(false);
                    }
                } else {
                    forcedBattleLevel = 50;
                    if (forcedLevelField != null) {
                        forcedLevelField.setValue("50");
                        forcedLevelField.setEditable(true);
                    }
                }
            }).build();
        
        forcedLevelField = new EditBox(font, leftFieldX, y + 1, fieldWidth, 12, Component.literal("Level"));
        // The field shows "0" and is read-only while no level is forced.
        forcedLevelField.setValue(forcedBattleLevel > 0 ? String.valueOf(forcedBattleLevel) : "0");
        forcedLevelField.setMaxLength(3);
        forcedLevelField.setEditable(forcedBattleLevel > 0);
        y += rowHeight + rowSpacing;
        
        monotypeCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.monotype"), font)
            .pos(contentX, y)
            .selected(monotype)
            .onValueChange((checkbox, checked) -> monotype = checked).build();
        y += rowHeight + rowSpacing;

        Checkbox noBagItemsCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.no_bag_items"), font)
            .pos(contentX, y)
            .selected(noBagItems)
            .onValueChange((checkbox, checked) -> noBagItems = checked).build();
        y += rowHeight + rowSpacing;

        // The cooldown box has no checkbox; its label is drawn in render relative to this box's
        // position.
        cooldownField = new EditBox(font, leftFieldX, y + 1, fieldWidth, 12, Component.literal("Cooldown"));
        cooldownField.setValue(String.valueOf(battleCooldownMinutes));
        cooldownField.setMaxLength(4);
        y += rowHeight + 5;
        
        // The right column restarts from the saved top row, independent of how far the left column
        // advanced.
        int rightY = rightColStartY;
        
        // Right column: More constraints and options
        noLegendaryCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.no_legendary"), font)
            .pos(col2X, rightY)
            .selected(noLegendary)
            .onValueChange((checkbox, checked) -> noLegendary = checked).build();
        rightY += rowHeight + rowSpacing;
        
        Checkbox noHeldItemsCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.no_held_items"), font)
            .pos(col2X, rightY)
            .selected(noHeldItems)
            .onValueChange((checkbox, checked) -> noHeldItems = checked).build();
        rightY += rowHeight + rowSpacing;
        
        Checkbox requireRewardsCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.require_rewards"), font)
            .pos(col2X, rightY)
            .selected(requireRewards)
            .onValueChange((checkbox, checked) -> requireRewards = checked).build();
        rightY += rowHeight + rowSpacing;
        
        Checkbox noTeraCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.no_tera"), font)
            .pos(col2X, rightY)
            .selected(noTera)
            .onValueChange((checkbox, checked) -> noTera = checked).build();
        // Remembered so the gimmick-slot button can span the Tera and Dynamax rows: its height is
        // 16*2+1 = 33.
        int noTeraRowY = rightY;
        rightY += rowHeight + rowSpacing;
        
        Checkbox noDynamaxCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.no_dynamax"), font)
            .pos(col2X, rightY)
            .selected(noDynamax)
            .onValueChange((checkbox, checked) -> noDynamax = checked).build();
        rightY += rowHeight + rowSpacing;

        // Right-aligned in the right column: x = col2X+92, ending at col2X+128.
        Button gimmickSlotsButton = new CobblemonStyledButton(col2X + rightHalfWidth - 40,
                noTeraRowY,
                36,
                rowHeight * 2 + rowSpacing,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.gimmick_slots"),
                button -> openGimmickSlotConfig());

        // Infinite rewards checkbox should always be visible; only operators can toggle it.
        Component infiniteRewardsLabel = canEditInfiniteRewards
            ? Component.translatable("gui.cobblemon-secret-base-trainer.config.infinite_rewards")
                : Component.translatable("gui.cobblemon-secret-base-trainer.config.infinite_rewards")
                .withStyle(s -> s.withColor(0xFF808080));
        Checkbox infiniteRewardsCheckbox = Checkbox.builder(infiniteRewardsLabel, font)
            .pos(col2X, rightY)
            .selected(infiniteRewards)
            .onValueChange((checkbox, checked) -> {
                // Returns early without permission, on top of the widget being inactive, so the
                // field cannot change even if the handler is reached.
                if (!canEditInfiniteRewards) {
                    return;
                }
                infiniteRewards = checked;
            }).build();
        infiniteRewardsCheckbox.active = canEditInfiniteRewards;
        rightY += rowHeight + rowSpacing;

        Checkbox randomSavedTeamsCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.random_saved_teams"), font)
            .pos(col2X, rightY)
            .selected(randomSavedTeamsOnChallenge)
            .onValueChange((checkbox, checked) -> randomSavedTeamsOnChallenge = checked).build();
        rightY += rowHeight + rowSpacing;

        lineOfSightCheckbox = Checkbox.builder(Component.translatable("gui.cobblemon-secret-base-trainer.config.line_of_sight_battle"), font)
            .pos(col2X, rightY)
            .selected(lineOfSightBattleEnabled)
            .onValueChange((checkbox, checked) -> {
                lineOfSightBattleEnabled = checked;
                if (lineOfSightRangeField != null) {
                    lineOfSightRangeField.setEditable(checked);
                }
            }).build();
        // Right-aligned in the right column at col2X+99 with a width of 28; two characters allow
        // ranges up to 99, and save clamps to 1-32.
        int losFieldX = col2X + rightHalfWidth - 33;
        lineOfSightRangeField = new EditBox(font, losFieldX, rightY + 1, 28, 12, Component.literal("LOS"));
        lineOfSightRangeField.setValue(String.valueOf(lineOfSightBattleRange));
        lineOfSightRangeField.setMaxLength(2);
        lineOfSightRangeField.setEditable(lineOfSightBattleEnabled);
        rightY += rowHeight + rowSpacing;
        
        // The right column ends lower: 8 rows of 17 give 136 units against 106 on the left, so the
        // next rows start 138 units below the checkbox grid's top.
        y = Math.max(y, rightY + 2);

        // Clones Team management button
        Button manageRandomPoolButton = new CobblemonStyledButton(contentX, y - rowHeight - 2, halfWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.manage_pool", selectedRandomSavedTeams.size()),
            button -> {
                if (minecraft != null) {
                    minecraft.setScreen(new CloneTeamPoolScreen(this, selectedRandomSavedTeams, selected -> {
                        selectedRandomSavedTeams.clear();
                        selectedRandomSavedTeams.addAll(selected);
                        button.setMessage(Component.translatable("gui.cobblemon-secret-base-trainer.config.manage_pool", selectedRandomSavedTeams.size()));
                    }));
                }
            });
        
        // === CUSTOMIZATION BUTTONS ROW ===
        int skinBtnWidth = halfWidth - 2;
        Button skinButton = new CobblemonStyledButton(contentX, y, skinBtnWidth, rowHeight,
            getSkinDisplayName(),
            button -> cycleSkin(button));

        // Skin URL field - compact
        int downloadButtonWidth = 16;
        int skinUrlX = contentX + skinBtnWidth + 5;
        int downloadButtonX = contentRight - downloadButtonWidth;
        // With the standard widths the URL box starts at contentX+135 and is 253-5-135 = 113 wide;
        // 40 is the minimum width.
        int urlFieldWidth = Math.max(40, (downloadButtonX - 5) - skinUrlX);
        EditBox skinUrlField = new EditBox(font, skinUrlX, y + 1, urlFieldWidth, 14, Component.literal("Skin URL"));
        skinUrlField.setMaxLength(256);
        skinUrlField.setHint(Component.literal("Skin URL..."));
        skinUrlField.setResponder(url -> {});
        
        // Download button - arrow
        Button downloadSkinButton = new CobblemonStyledButton(downloadButtonX, y, downloadButtonWidth, rowHeight,
            Component.literal("\u2193")
            , button -> downloadSkin(skinUrlField.getValue()));

        y += rowHeight + 3;

        // Battle Music button
        musicButton = new CobblemonStyledButton(contentX, y, contentWidth, rowHeight,
            getMusicDisplayName(),
            button -> cycleBattleMusic(button));

        y += rowHeight + 3;

        // === ACTION BUTTONS ROW ===
        int actionGap = 5;
        // Each action button is (269-10)/3 = 86 wide at offsets 0, 91 and 182, and the third is
        // widened to 87 to reach contentRight.
        int actionBtnWidth = (contentWidth - actionGap * 2) / 3;
        int secondActionX = contentX + actionBtnWidth + actionGap;
        int thirdActionX = secondActionX + actionBtnWidth + actionGap;
        int thirdActionWidth = contentRight - thirdActionX;
        saveConfigButton = new CobblemonStyledButton(contentX, y, actionBtnWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.save"),
            button -> saveConfiguration());
        
        battleButton = new CobblemonStyledButton(secondActionX, y, actionBtnWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.battle"),
            button -> battleClone());

        Button rewardsButton = new CobblemonStyledButton(thirdActionX, y, thirdActionWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.rewards"),
            button -> openRewards());
        
        y += rowHeight + 3;

        // Remove / view / close row
        removeCloneButton = new CobblemonStyledButton(contentX, y, actionBtnWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.remove"),
            button -> removeClone());

        Button viewTeamButton = new CobblemonStyledButton(secondActionX, y, actionBtnWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.view_team"),
            button -> viewTeam());

        Button closeButton = new CobblemonStyledButton(thirdActionX, y, thirdActionWidth, rowHeight,
            Component.translatable("gui.cobblemon-secret-base-trainer.config.close"),
            button -> onClose());
        
        // Runs after the boxes were filled from the fields, so unsaved text typed before a
        // sub-screen opened replaces the last saved values.
        if (typed != null) {
            for (int i = 0; i < typed.size(); i++) {
                textBoxes().get(i).setValue(typed.get(i));
            }
        }

        // Add all widgets
        addRenderableWidget(customNameField);
        addRenderableWidget(linkIdField);
        addRenderableWidget(requiredDefeatsField);
        addRenderableWidget(requiredDefeatsLockedMessageField);
        addRenderableWidget(singlesButton);
        addRenderableWidget(doublesButton);
        addRenderableWidget(triplesButton);
        addRenderableWidget(battleFormatButton);
        addRenderableWidget(aiDifficultyButton);
        addRenderableWidget(limitLevelCheckbox);
        addRenderableWidget(levelLimitField);
        addRenderableWidget(teamSizeCheckbox);
        addRenderableWidget(teamSizeField);
        addRenderableWidget(forcedLevelCheckbox);
        addRenderableWidget(forcedLevelField);
        addRenderableWidget(monotypeCheckbox);
        addRenderableWidget(noLegendaryCheckbox);
        addRenderableWidget(noBagItemsCheckbox);
        addRenderableWidget(noHeldItemsCheckbox);
        addRenderableWidget(cooldownField);
        addRenderableWidget(lineOfSightCheckbox);
        addRenderableWidget(lineOfSightRangeField);
        addRenderableWidget(requireRewardsCheckbox);
        addRenderableWidget(noTeraCheckbox);
        addRenderableWidget(noDynamaxCheckbox);
        addRenderableWidget(gimmickSlotsButton);
        addRenderableWidget(infiniteRewardsCheckbox);
        addRenderableWidget(randomSavedTeamsCheckbox);
        addRenderableWidget(manageRandomPoolButton);
        addRenderableWidget(dialoguesHeaderButton);
        addRenderableWidget(skinButton);
        addRenderableWidget(skinUrlField);
        addRenderableWidget(downloadSkinButton);
        addRenderableWidget(musicButton);
        addRenderableWidget(saveConfigButton);
        addRenderableWidget(battleButton);
        addRenderableWidget(rewardsButton);
        addRenderableWidget(removeCloneButton);
        addRenderableWidget(viewTeamButton);
        addRenderableWidget(closeButton);
        
        // Runs after every widget exists so the format buttons and Save/Battle start in the right
        // enabled state.
        updateButtonStates();
    }
    
    /**
     * Finds the current key and steps to the next one, wrapping around: "no_restrictions" (index
     * 5) goes back to "little_league". An unknown key counts as index 0, so the next click gives
     * "great_league".
     */
    private void cycleBattleFormat(Button button) {
        int currentIndex = 0;
        for (int i = 0; i < FORMAT_KEYS.length; i++) {
            if (FORMAT_KEYS[i].equals(battleFormatCustom)) {
                currentIndex = i;
                break;
            }
        }
        currentIndex = (currentIndex + 1) % FORMAT_KEYS.length;
        battleFormatCustom = FORMAT_KEYS[currentIndex];
        button.setMessage(getFormatDisplayName(battleFormatCustom));
    }
    
    /**
     * Same stepping as the format cycle: "extreme" wraps to "easy".
     */
    private void cycleAIDifficulty(Button button) {
        int currentIndex = 0;
        for (int i = 0; i < AI_KEYS.length; i++) {
            if (AI_KEYS[i].equals(aiDifficulty)) {
                currentIndex = i;
                break;
            }
        }
        currentIndex = (currentIndex + 1) % AI_KEYS.length;
        aiDifficulty = AI_KEYS[currentIndex];
        button.setMessage(getAIDisplayName(aiDifficulty));
    }
    
    /**
     * Cycles through available skins when the skin button is clicked
     */
    private void cycleSkin(Button button) {
        // Skin index: 0 = owner's skin, 1+ = custom skins
        int totalOptions = availableSkins.size() + 1; // +1 for owner's skin
        skinIndex = (skinIndex + 1) % totalOptions;
        
        if (skinIndex == 0) {
            // Use owner's skin
            selectedSkin = "";
        } else {
            selectedSkin = availableSkins.get(skinIndex - 1);
        }
        
        button.setMessage(getSkinDisplayName());
        
        // Send skin update to server
        if (minecraft != null && minecraft.getConnection() != null) {
            NetworkHelper.sendToServer(new UpdateSkinPacket(entity.getId(), selectedSkin));
            
            // Also send the skin data itself
            if (!selectedSkin.isEmpty()) {
                uploadSkinToServer(selectedSkin);
            }
        }
    }
    
    /**
     * Uploads the selected skin's PNG data to the server
     */
    private void uploadSkinToServer(String skinName) {
        // Null data or data over UploadSkinPacket.MAX_SKIN_SIZE means nothing is sent and no
        // message is shown.
        byte[] skinData = com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager.getSkinBytes(skinName);
        if (skinData != null && skinData.length <= UploadSkinPacket.MAX_SKIN_SIZE) { // Max 16KB
            NetworkHelper.sendToServer(new UploadSkinPacket(entity.getId(), skinName, skinData));
        }
    }
    
    /**
     * Shows the owner label when index 0 is active, and otherwise shows the file name with a
     * ".png" ending removed case-insensitively, so "Hero.PNG" shows as "Hero".
     */
    private Component getSkinDisplayName() {
        if (skinIndex == 0 || selectedSkin.isEmpty()) {
            return Component.translatable("gui.cobblemon-secret-base-trainer.config.skin_owner");
        }
        // Show just the filename without extension
        String displayName = selectedSkin;
        if (displayName.toLowerCase().endsWith(".png")) {
            displayName = displayName.substring(0, displayName.length() - 4);
        }
        return Component.translatable("gui.cobblemon-secret-base-trainer.config.skin_custom", displayName);
    }

    /**
     * Same wrap rule as cycleSkin with "none" at index 0; battleMusic stores the file name, not
     * the sound id.
     */
    private void cycleBattleMusic(Button button) {
        // Cycle through: None + available music files
        int totalOptions = availableMusic.size() + 1;
        musicIndex = (musicIndex + 1) % totalOptions;
        
        if (musicIndex == 0) {
            battleMusic = "";  // None selected
        } else {
            battleMusic = availableMusic.get(musicIndex - 1);
        }
        
        button.setMessage(getMusicDisplayName());
    }

    /**
     * A ".ogg" ending is removed case-insensitively and underscores become spaces, so
     * "battle_theme.ogg" shows as "battle theme".
     */
    private Component getMusicDisplayName() {
        if (musicIndex == 0 || battleMusic.isEmpty()) {
            return Component.translatable("gui.cobblemon-secret-base-trainer.config.music_none");
        }
        // Show just the filename without extension
        String displayName = battleMusic;
        if (displayName.toLowerCase().endsWith(".ogg")) {
            displayName = displayName.substring(0, displayName.length() - 4);
        }
        // Replace underscores with spaces for better readability
        displayName = displayName.replace('_', ' ');
        return Component.translatable("gui.cobblemon-secret-base-trainer.config.music_selected", displayName);
    }
    
    /**
     * Downloads a skin from a URL and saves it to the skins folder.
     * Uses a background thread to avoid blocking the game.
     */
    private void downloadSkin(String urlString) {
        if (urlString == null || urlString.trim().isEmpty()) {
            showMessage(Component.literal("Enter a URL first")
                .withStyle(s -> s.withColor(0xFFFF55)), true);
            return;
        }
        
        urlString = urlString.trim();
        
        // Validate URL
        if (!urlString.toLowerCase().startsWith("http://") && !urlString.toLowerCase().startsWith("https://")) {
            showMessage(Component.literal("Invalid URL - must start with http:// or https://")
                .withStyle(s -> s.withColor(0xFF5555)), true);
            return;
        }
        
        // Copied to a final local because the lambda cannot capture urlString after it has been
        // reassigned.
        final String finalUrl = urlString;
        
        // Download in background thread
        new Thread(() -> {
            // A malformed URI or an unsupported URL throws here and lands in the catch below as a
            // "Download failed" message.
            try {
                java.net.URI uri = new java.net.URI(finalUrl);
                URL url = uri.toURL();
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Connecting and each read give up after 10000 ms, so a stalled host ends in the
                // failure message instead of a worker that never finishes.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
                connection.setRequestProperty("Accept", "image/png,image/*,*/*");
                
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    showMessageOnMainThread(Component.literal("Download failed: HTTP " + responseCode)
                        .withStyle(s -> s.withColor(0xFF5555)));
                    return;
                }
                
                // Check content type
                String contentType = connection.getContentType();
                // A reply is rejected only when all three hold: a content type is present, it
                // names neither image nor octet-stream, and the URL does not end in .png, .jpg or
                // .jpeg. A "text/html" reply from a URL ending ".png" is still saved.
                boolean looksLikeImage = finalUrl.toLowerCase().endsWith(".png") 
                    || finalUrl.toLowerCase().endsWith(".jpg")
                    || finalUrl.toLowerCase().endsWith(".jpeg");
                if (contentType != null && !contentType.contains("image") && !contentType.contains("octet-stream") && !looksLikeImage) {
                    showMessageOnMainThread(Component.literal("URL does not point to an image (got: " + contentType + ")")
                        .withStyle(s -> s.withColor(0xFF5555)));
                    return;
                }
                
                // Extract filename from URL or generate one
                String filename = extractFilename(finalUrl);
                if (!filename.toLowerCase().endsWith(".png")) {
                    filename = filename + ".png";
                }
                
                // Get skins directory
                File skinsDir = new File(com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager.getSkinsFolder());
                if (!skinsDir.exists()) {
                    skinsDir.mkdirs();
                }
                
                // FileOutputStream replaces any existing file of the same name in the skins
                // folder.
                File outputFile = new File(skinsDir, filename);
                
                // Download to file
                try (InputStream in = connection.getInputStream();
                     FileOutputStream out = new FileOutputStream(outputFile)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                }
                
                // Success - update UI on main thread
                final String savedFilename = filename;
                // Everything after the write runs on the client thread, where the list and
                // messages are used. The skin button's index and label are not changed, so the new
                // file appears the next time the skin is cycled.
                if (minecraft != null) {
                    minecraft.execute(() -> {
                        // Refresh skin list
                        com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager.refreshSkinList();
                        availableSkins = com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager.getAvailableSkins();
                        
                        showMessage(Component.literal("Skin saved: " + savedFilename)
                            .withStyle(s -> s.withColor(0x55FF55)), true);
                        
                        // Auto-upload to server
                        uploadSkinToServer(savedFilename);
                    });
                }
                
            } catch (Exception e) {
                showMessageOnMainThread(Component.literal("Download failed: " + e.getMessage())
                    .withStyle(s -> s.withColor(0xFF5555)));
            }
        }, "SkinDownloader").start();
        
        showMessage(Component.literal("Downloading...")
            .withStyle(s -> s.withColor(0xFFFF55)), true);
    }
    
    /**
     * Extracts a filename from a URL
     */
    private String extractFilename(String urlString) {
        try {
            java.net.URI uri = new java.net.URI(urlString);
            String path = uri.getPath();
            if (path != null && !path.isEmpty()) {
                // The path is already percent-decoded, so a backslash counts as a separator too and
                // the name can never leave the skins folder.
                int lastSlash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
                if (lastSlash >= 0 && lastSlash < path.length() - 1) {
                    String name = path.substring(lastSlash + 1);
                    // Remove query string if present
                    int queryIndex = name.indexOf('?');
                    // Only a '?' after the first character cuts the name; URI.getPath leaves out
                    // the real query, so this only sees a decoded "%3F".
                    if (queryIndex > 0) {
                        name = name.substring(0, queryIndex);
                    }
                    if (!name.isEmpty()) {
                        return name;
                    }
                }
            }
        } catch (Exception ignored) {}
        
        // Generate unique name based on timestamp
        return "skin_" + System.currentTimeMillis();
    }
    
    // Safe message display helpers
    private void showMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.displayClientMessage(message, actionBar);
        }
    }
    
    /**
     * Used from the download thread so that showMessage always runs on the client thread.
     */
    private void showMessageOnMainThread(net.minecraft.network.chat.Component message) {
        if (minecraft != null) {
            minecraft.execute(() -> showMessage(message, true));
        }
    }
    
    private void selectFormat(BattleFormat format) {
        selectedFormat = format;
        updateButtonStates();
    }
    
    /**
     * The null checks let this run before init has created the buttons. The current format's
     * button is disabled, and Save and Battle are enabled only once some format is selected.
     */
    private void updateButtonStates() {
        if (singlesButton != null) singlesButton.active = selectedFormat != BattleFormat.GEN_9_SINGLES;
        if (doublesButton != null) doublesButton.active = selectedFormat != BattleFormat.GEN_9_DOUBLES;
        if (triplesButton != null) triplesButton.active = selectedFormat != BattleFormat.GEN_9_TRIPLES;
        boolean hasSelection = selectedFormat != null;
        if (saveConfigButton != null) saveConfigButton.active = hasSelection;
        if (battleButton != null) battleButton.active = hasSelection;
    }
    
    /**
     * Inverse of convertToFormatKey: the entity receives these display names, so a new FORMAT_KEYS
     * entry needs a case here or it is saved as "Custom Rules".
     */
    private String getDisplayNameForSave(String key) {
        return switch (key) {
            case "little_league" -> "Little League";
            case "great_league" -> "Great League";
            case "ultra_league" -> "Ultra League";
            case "master_league" -> "Master League";
            case "custom_rules" -> "Custom Rules";
            case "no_restrictions" -> "No Restrictions";
            default -> "Custom Rules";
        };
    }
    
    /**
     * Inverse of convertToKey for AI_KEYS; any unknown key is saved as "Medium".
     */
    private String getAIDisplayNameForSave(String key) {
        return switch (key) {
            case "easy" -> "Easy";
            case "medium" -> "Medium";
            case "hard" -> "Hard";
            case "extreme" -> "Extreme";
            default -> "Medium";
        };
    }

    /**
     * Splits on commas, trims each piece and drops empty ones, keeping order and duplicates: " a,
     * ,b,a" gives ["a","b","a"]. Null or blank input gives an empty list.
     */
    private List<String> parseRequiredDefeatIdsForSave(String raw) {
        List<String> ids = new ArrayList<>();
        if (raw == null || raw.isBlank()) {
            return ids;
        }
        for (String piece : raw.split(",")) {
            String trimmed = piece.trim();
            if (!trimmed.isEmpty()) {
                ids.add(trimmed);
            }
        }
        return ids;
    }
    
    /**
     * Parses each number box, clamps it, writes it back to its field and sends everything in one
     * packet. Examples: level "150" gives 100 and "abc" gives 50; cooldown "2000" gives 1440 and
     * "-5" gives 0; range "0" gives 1. The boxes are parsed even when their checkbox is off, so
     * their values are always sent.
     */
    private void saveConfiguration() {
        if (selectedFormat == null) {
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                    Component.translatable("gui.cobblemon-secret-base-trainer.config.select_format_warning")
                        .withStyle(s -> s.withColor(0xFFFF55)), true);
            }
            return;
        }
        
        // Without a connection nothing is parsed or sent and no message is shown.
        if (minecraft != null && minecraft.getConnection() != null) {
            int parsedLevel = 50;
            try {
                parsedLevel = Integer.parseInt(levelLimitField.getValue());
                parsedLevel = Math.max(1, Math.min(100, parsedLevel));
            } catch (NumberFormatException e) {
                parsedLevel = 50;
            }
            levelLimit = parsedLevel;
            
            int parsedCooldown = 0;
            try {
                parsedCooldown = Integer.parseInt(cooldownField.getValue());
                parsedCooldown = Math.max(0, Math.min(1440, parsedCooldown));
            } catch (NumberFormatException e) {
                parsedCooldown = 0;
            }
            battleCooldownMinutes = parsedCooldown;

            int parsedLineOfSightRange = 6;
            try {
                parsedLineOfSightRange = Integer.parseInt(lineOfSightRangeField.getValue());
                parsedLineOfSightRange = Math.max(1, Math.min(32, parsedLineOfSightRange));
            } catch (NumberFormatException e) {
                parsedLineOfSightRange = 6;
            }
            lineOfSightBattleRange = parsedLineOfSightRange;

            int parsedTeamSize = 6;
            try {
                parsedTeamSize = Integer.parseInt(teamSizeField.getValue());
                parsedTeamSize = Math.max(1, Math.min(6, parsedTeamSize));
            } catch (NumberFormatException e) {
                parsedTeamSize = 6;
            }
            teamSizeLimit = parsedTeamSize;
            
            // Get forced level value
            int parsedForcedLevel = 0;
            // Parsed only while the checkbox is ticked, otherwise 0 is sent; unparseable text
            // gives 50 and "0" is raised to 1.
            if (forcedLevelCheckbox.selected()) {
                try {
                    parsedForcedLevel = Integer.parseInt(forcedLevelField.getValue());
                    parsedForcedLevel = Math.max(1, Math.min(100, parsedForcedLevel));
                } catch (NumberFormatException e) {
                    parsedForcedLevel = 50; // Default if invalid
                }
            }
            forcedBattleLevel = parsedForcedLevel;
            
            // Get custom name
            customName = customNameField.getValue().trim();
            linkId = linkIdField.getValue().trim();
            requiredDefeatsRaw = requiredDefeatsField.getValue().trim();
            requiredDefeatsLockedMessage = requiredDefeatsLockedMessageField.getValue().trim();
            List<String> requiredDefeatLinkIds = parseRequiredDefeatIdsForSave(requiredDefeatsRaw);

            List<String> savedTeamPoolNames = new ArrayList<>();
            List<String> savedTeamPoolEncoded = new ArrayList<>();
            // The pool is built from the client's locally saved teams only when random teams are
            // on; otherwise two empty lists are sent.
            if (randomSavedTeamsOnChallenge) {
                Gson gson = new Gson();

                for (SavedTeamsManager.SavedTeam savedTeam : SavedTeamsManager.getSavedTeams()) {
                    if (savedTeam == null || savedTeam.pokemonJson == null || savedTeam.pokemonJson.isEmpty()) {
                        continue;
                    }

                    // An empty selection takes every team. Teams with null or empty data are
                    // skipped, and the loop stops after 30 encoded teams.
                    boolean includeTeam = selectedRandomSavedTeams.isEmpty() || selectedRandomSavedTeams.contains(savedTeam.name);
                    if (!includeTeam) {
                        continue;
                    }

                    savedTeamPoolNames.add(savedTeam.name);
                    // Names and encoded data are added together, so index i of both lists refers
                    // to the same team.
                    savedTeamPoolEncoded.add(gson.toJson(savedTeam.pokemonJson));

                    if (savedTeamPoolEncoded.size() >= 30) {
                        break;
                    }
                }
            }
            
            // Format and AI are sent as display names, and the slot sets are copied into new
            // lists.
            NetworkHelper.sendToServer(new BattleConfigPacket(
                entity.getId(), 
                selectedFormat, 
                levelLimitEnabled, 
                noBagItems, 
                noHeldItems, 
                monotype, 
                noLegendary,
                getDisplayNameForSave(battleFormatCustom),
                levelLimit,
                getAIDisplayNameForSave(aiDifficulty),
                battleCooldownMinutes,
                teamSizeEnabled,
                teamSizeLimit,
                requireRewards,
                customName,
                selectedSkin,
                forcedBattleLevel,
                noTera,
                noDynamax,
                teraSlotRestrictionEnabled,
                new ArrayList<>(allowedTeraSlots),
                dynamaxSlotRestrictionEnabled,
                new ArrayList<>(allowedDynamaxSlots),
                infiniteRewards,
                randomSavedTeamsOnChallenge,
                savedTeamPoolNames,
                savedTeamPoolEncoded,
                battleMusic,
                linkId,
                requiredDefeatLinkIds,
                requiredDefeatsLockedMessage,
                lineOfSightBattleEnabled,
                lineOfSightBattleRange
            ));
            
            // The confirmation is shown right after sending; it does not wait for any reply from
            // the server.
            if (minecraft.player != null) {
                minecraft.player.displayClientMessage(
                    Component.translatable("gui.cobblemon-secret-base-trainer.config.saved")
                        .withStyle(s -> s.withColor(0x55FF55)), true);
            }
        }
    }
    
    /**
     * Needs a chosen format like saving does, but sends only the entity id; the screen closes even
     * without a connection, while the missing-format warning keeps it open.
     */
    private void battleClone() {
        if (selectedFormat == null) {
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                    Component.translatable("gui.cobblemon-secret-base-trainer.config.select_format_warning")
                        .withStyle(s -> s.withColor(0xFFFF55)), true);
            }
            return;
        }
        
        if (minecraft != null && minecraft.getConnection() != null) {
            NetworkHelper.sendToServer(new OwnerBattlePacket(entity.getId()));
        }
        onClose();
    }
    
    /**
     * Sends the removal request with no confirmation step, then closes the screen.
     */
    private void removeClone() {
        if (minecraft != null && minecraft.getConnection() != null) {
            NetworkHelper.sendToServer(new RemoveClonePacket(entity.getId()));
        }
        onClose();
    }
    
    /**
     * Only asks the server to open the rewards view for this clone; this screen closes right away.
     */
    private void openRewards() {
        if (minecraft != null && minecraft.getConnection() != null) {
            NetworkHelper.sendToServer(new OpenRewardsPacket(entity.getId()));
        }
        onClose();
    }
    
    /**
     * Request the server to send us the clone's team to view
     */
    private void viewTeam() {
        if (minecraft != null && minecraft.getConnection() != null) {
            NetworkHelper.sendToServer(new RequestTeamPacket(entity.getId()));
        }
    }
    
    /**
     * Prepares the gimmick slot selection for this screen and requests the clone's team from the server.
     */
    private void openGimmickSlotConfig() {
        // Does nothing without a connection, so the handler is never prepared for a request that
        // cannot be sent.
        if (minecraft == null || minecraft.getConnection() == null) return;

        // The handler gets this screen and the entity id before the request is sent, so that state
        // is set before any reply can arrive.
        GimmickSelectionScreenHandler.prepare(this, entity.getId());
        NetworkHelper.sendToServer(new RequestTeamPacket(entity.getId()));
    }

    public boolean isTeraSlotRestrictionEnabled() {
        return teraSlotRestrictionEnabled;
    }

    public boolean isDynamaxSlotRestrictionEnabled() {
        return dynamaxSlotRestrictionEnabled;
    }

    /**
     * Returns a copy, so callers cannot change the set this screen will send on save.
     */
    public Set<Integer> getAllowedTeraSlots() {
        return new LinkedHashSet<>(allowedTeraSlots);
    }

    public Set<Integer> getAllowedDynamaxSlots() {
        return new LinkedHashSet<>(allowedDynamaxSlots);
    }

    /**
     * Replaces both slot sets, keeping only slots from 1 to teamSize, and turns a restriction on
     * only when fewer than all slots are allowed. Example: teamSize 6 and Tera slots {1,3,7} give
     * {1,3}, and 2 < 6 turns Tera restriction on; all six slots turn it off. A teamSize of 0
     * empties both sets and turns both off. The result is only stored here and is sent on the next
     * save.
     */
    public void applyGimmickSlotSelections(Set<Integer> teraSlots, Set<Integer> dynamaxSlots, int teamSize) {
        allowedTeraSlots.clear();
        allowedDynamaxSlots.clear();

        if (teraSlots != null) {
            for (Integer slot : teraSlots) {
                if (slot != null && slot >= 1 && slot <= teamSize) {
                    allowedTeraSlots.add(slot);
                }
            }
        }

        if (dynamaxSlots != null) {
            for (Integer slot : dynamaxSlots) {
                if (slot != null && slot >= 1 && slot <= teamSize) {
                    allowedDynamaxSlots.add(slot);
                }
            }
        }

        teraSlotRestrictionEnabled = teamSize > 0 && allowedTeraSlots.size() < teamSize;
        dynamaxSlotRestrictionEnabled = teamSize > 0 && allowedDynamaxSlots.size() < teamSize;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Mouse positions are converted to virtual units first so hover checks inside super.render
        // match the scaled widget positions.
        int scaledMouseX = scaleMouseCoordinate(mouseX);
        int scaledMouseY = scaleMouseCoordinate(mouseY);

        // The dim overlay is drawn before scaling so it covers the whole real screen, not just the
        // virtual area.
        graphics.fill(0, 0, this.width, this.height, 0xA0000000);

        // Everything between push and pop is drawn scaled by uiScale; popPose restores the pose so
        // later drawing is unaffected.
        graphics.pose().pushPose();
        graphics.pose().scale(uiScale, uiScale, 1f);

        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        drawHeader(graphics, panelX, panelY, panelWidth);

        // Cooldown label
        if (cooldownField != null) {
            Component cooldownLabel = Component.translatable("gui.cobblemon-secret-base-trainer.config.cooldown");
            // Ends the label 20 units left of the cooldown box, level with its text.
            int cooldownLabelX = cooldownField.getX() - font.width(cooldownLabel) - 20;
            int cooldownLabelY = cooldownField.getY() + 2;
            graphics.drawString(font, cooldownLabel, cooldownLabelX, cooldownLabelY, TEXT_SECONDARY, false);
        }
        
        // Widgets draw after the panel and header, so they appear on top of them.
        super.render(graphics, scaledMouseX, scaledMouseY, partialTick);

        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are converted into virtual units before reaching the widgets, which were placed
        // in that space in init.
        return super.mouseClicked(scaleMouseCoordinate(mouseX), scaleMouseCoordinate(mouseY), button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(scaleMouseCoordinate(mouseX), scaleMouseCoordinate(mouseY), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are divided by the scale as well, so a drag moves the same virtual distance
        // as the pointer.
        return super.mouseDragged(
            scaleMouseCoordinate(mouseX),
            scaleMouseCoordinate(mouseY),
            button,
            dragX / uiScale,
            dragY / uiScale
        );
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only the position is converted; scroll amounts are not distances and pass through
        // unchanged.
        return super.mouseScrolled(scaleMouseCoordinate(mouseX), scaleMouseCoordinate(mouseY), horizontalAmount, verticalAmount);
    }

    /**
     * Keeps an 8-unit margin on each side: a 960x540 window gives fit scales 3.26 and 1.44, capped
     * to 1.0 and then to CONFIG_UI_SCALE, so 0.9.
     */
    private float computeUiScale(int panelWidth, int panelHeight) {
        float fitScaleX = (this.width - 16f) / panelWidth;
        float fitScaleY = (this.height - 16f) / panelHeight;
        return Math.min(CONFIG_UI_SCALE, Math.min(1.0f, Math.min(fitScaleX, fitScaleY)));
    }

    /**
     * Screen to virtual units: with uiScale 0.9, a pointer at x 450 maps to 500.
     */
    private int scaleMouseCoordinate(double coordinate) {
        return (int) Math.round(coordinate / uiScale);
    }
    
    /**
     * Draws a 2-unit border on all four sides, then a 1-unit highlight just inside the top and
     * left edges.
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
    
    /**
     * The header band covers y+2 to y+34, which is where init's first row begins. The win-loss
     * record is right-aligned: losses end 14 units from the right edge, and wins end 10 units
     * before the losses text.
     */
    private void drawHeader(GuiGraphics graphics, int x, int y, int width) {
        graphics.fill(x + 2, y + 2, x + width - 2, y + 34, HEADER_BG);
        graphics.fill(x + 8, y + 8, x + 10, y + 30, ACCENT_COLOR);
        graphics.drawString(font, title.getString(), x + 16, y + 10, TEXT_PRIMARY, true);
        graphics.drawString(font, Component.translatable("gui.cobblemon-secret-base-trainer.config.owner_clone", entity.getOwnerName()), x + 16, y + 22, TEXT_SECONDARY, false);
        
        String winsText = "W: " + entity.getWins();
        String lossesText = "L: " + entity.getLosses();
        int recordX = x + width - 14;
        graphics.drawString(font, lossesText, recordX - font.width(lossesText), y + 22, LOSSES_COLOR, false);
        graphics.drawString(font, winsText, recordX - font.width(lossesText) - font.width(winsText) - 10, y + 22, WINS_COLOR, false);
        graphics.fill(x + 8, y + 34, x + width - 8, y + 35, BORDER_COLOR);
    }
    
    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen even in single-player.
        return false;
    }
    
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background is drawn in render()
    }
}
