/*
 * Runs a player-shaped battle NPC that holds a snapshot of a Pokémon party and fights challengers
 * through the RCT battle API on behalf of its owner. The constructor copies the owner's party,
 * caches the owner's skin for clients and builds a TrainerNPC. Most settings are held twice: a
 * server-side field drives battle logic, and a synced data entry lets clients read it, so setters
 * and the NBT reader write both. Right-clicks, dialogue choices and the per-tick line-of-sight
 * scan all lead to startBattle, which checks the challenger against the clone's rules and then
 * registers the new battle id with the mod's global registries. onChallengerWin and
 * onChallengerLose settle rewards, counters, cooldowns and link progress, and clear the battle
 * state.
 */
package com.ralvivel.secretbasetrainer.entity;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.ai.config.RCTBattleAIConfig;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.gitlab.srcmc.rctapi.api.util.Text;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.audio.MusicFileIndex;
import com.ralvivel.secretbasetrainer.config.BattleCloneConfigFileManager;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueUtils;
import com.ralvivel.secretbasetrainer.item.BattleCloneItem;
import com.ralvivel.secretbasetrainer.network.BattleMusicPacket;
import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A non-living entity with player dimensions whose party, rules, dialogue and reward state persist
 * through NBT and can also be copied onto an item or mirrored to a config file. The TrainerNPC it
 * builds is what the RCT battle manager fights against; the entity itself only holds state and
 * decides when a battle may start.
 */
public class BattleCloneEntity extends Entity {
    
    /**
     * Synced data entries are the client-visible copy of the clone's state; defineSynchedData
     * gives each one its default, and on the client the getters read these rather than the
     * server-side fields.
     */
    private static final EntityDataAccessor<String> OWNER_NAME = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> BATTLE_FORMAT = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> CONFIGURED = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<String> DISPLAY_NAME = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> OWNER_TEXTURE_VALUE = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> OWNER_TEXTURE_SIGNATURE = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float> CLONE_YAW = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.FLOAT);

    
    /**
     * Rule and dialogue settings synced for client screens; each boolean or number here has a
     * matching private field below that the server uses, and every writer in this class sets both
     * together.
     */
    private static final EntityDataAccessor<Boolean> LEVEL_LIMIT_ENABLED = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> NO_BAG_ITEMS = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> NO_HELD_ITEMS = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> MONOTYPE = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> NO_LEGENDARY = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> BATTLE_FORMAT_CUSTOM = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> LEVEL_LIMIT = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> AI_DIFFICULTY = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> WINS = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOSSES = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BATTLE_COOLDOWN_MINUTES = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> LINE_OF_SIGHT_BATTLE_ENABLED = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> LINE_OF_SIGHT_BATTLE_RANGE = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> TEAM_SIZE_ENABLED = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> TEAM_SIZE_LIMIT = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> REQUIRE_REWARDS = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> CUSTOM_NAME = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> SELECTED_SKIN = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> FORCED_BATTLE_LEVEL = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> NO_TERA = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> NO_DYNAMAX = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> TERA_SLOT_RESTRICTION_ENABLED = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DYNAMAX_SLOT_RESTRICTION_ENABLED = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> ALLOWED_TERA_SLOTS = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> ALLOWED_DYNAMAX_SLOTS = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> INFINITE_REWARDS = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> RANDOM_SAVED_TEAMS_ON_CHALLENGE = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> RANDOM_SAVED_TEAM_POOL_NAMES = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> BATTLE_MUSIC = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> REWARD_WIN_COMMAND = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> REWARD_LOSS_COMMAND = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> REWARD_WIN_COMMAND_ONE_PER_PLAYER = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> START_BATTLE_AFTER_DIALOGUE = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> VICTORY_DIALOGUE_ON_WIN = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> VICTORY_DIALOGUE_START_LINE = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DIALOGUE_CONFIG_JSON = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> LINK_ID = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> REQUIRED_DEFEAT_LINK_IDS = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> REQUIRED_DEFEATS_LOCKED_MESSAGE = SynchedEntityData.defineId(BattleCloneEntity.class, EntityDataSerializers.STRING);

    /**
     * The clone's own party, in slot order; battles use these Pokémon through the TrainerNPC, and
     * slot restrictions count positions in this list starting at 1.
     */
    private List<Pokemon> clonedTeam = new ArrayList<>();
    /**
     * Ten reward slots: slot 0 is the guaranteed reward paid on every win, and slots 1 to 9 form
     * the pool from which one bonus item is drawn at random.
     */
    private SimpleContainer rewardInventory = new SimpleContainer(10);
    /**
     * A separate reward given in full on each win and never consumed, independent of the reward
     * inventory.
     */
    private ItemStack rewardItem = ItemStack.EMPTY;
    /**
     * Maps a player UUID to the wall-clock time in milliseconds when that player may challenge
     * again; values are absolute epoch times, so they stay meaningful after a restart.
     */
    private Map<UUID, Long> battleCooldowns = new HashMap<>();
    private int battleCooldownMinutes = 0; // 0 = no cooldown
    private boolean lineOfSightBattleEnabled = false;
    /**
     * Line-of-sight trigger distance in blocks; every writer clamps it to the range 1 to 32.
     */
    private int lineOfSightBattleRange = 6;
    /**
     * Maps a player UUID to the game tick until which the line-of-sight scan ignores that player,
     * so one player cannot retrigger the clone every tick.
     */
    private final Map<UUID, Long> lineOfSightRetryTicks = new HashMap<>();
    /**
     * Half-width of the trigger corridor in blocks, so a player must stand within 0.8 blocks
     * either side of the clone's facing line, a strip 1.6 blocks wide.
     */
    private static final double LINE_OF_SIGHT_HALF_WIDTH = 0.8D;
    /**
     * Built by createTrainer from clonedTeam; stays null until a server-side build succeeds with a
     * non-empty team, and startBattle refuses to run while it is null.
     */
    private TrainerNPC trainer;
    
    
    private boolean levelLimitEnabled = false;
    private boolean noBagItems = false;
    private boolean noHeldItems = false;
    private boolean monotype = false;
    private boolean noLegendary = false;
    /**
     * Number of Pokémon loaded into clonedTeam by the most recent loader, or the saved TeamSize
     * value; it bounds the Tera and Dynamax slot sets and the team-size cap.
     */
    private int teamSize = 0;
    private boolean teamSizeEnabled = false;
    /**
     * Maximum challenger party size when teamSizeEnabled is on; startBattle further caps it at
     * teamSize.
     */
    private int teamSizeLimit = 6;
    private boolean requireRewards = false;
    private boolean noTera = false;
    private boolean noDynamax = false;
    private boolean teraSlotRestrictionEnabled = false;
    private boolean dynamaxSlotRestrictionEnabled = false;
    /**
     * One-based clone party slots allowed to Terastallize when teraSlotRestrictionEnabled is on;
     * pruneGimmickSlotSelections keeps every entry within 1..max(1, teamSize).
     */
    private final java.util.Set<Integer> allowedTeraSlots = new java.util.HashSet<>();
    private final java.util.Set<Integer> allowedDynamaxSlots = new java.util.HashSet<>();
    /**
     * When true, rewards are handed out as copies and the reward stacks are never shrunk.
     */
    private boolean infiniteRewards = false;
    /**
     * When true, each challenge swaps clonedTeam for a random entry from savedTeamPoolJson before
     * the battle starts.
     */
    private boolean randomSavedTeamsOnChallenge = false;
    private String battleMusic = "";
    private String rewardWinCommand = "";
    private String rewardLossCommand = "";
    private boolean rewardWinCommandOnePerPlayer = false;
    /**
     * Players who have already received the win command; it is consulted only while
     * rewardWinCommandOnePerPlayer is true and is cleared whenever the command text changes.
     */
    private final Set<UUID> rewardWinCommandAwardedPlayers = new HashSet<>();
    /**
     * When true, a dialogue that runs to its end starts the configured battle for that player.
     */
    private boolean startBattleAfterDialogue = false;
    /**
     * Whether a won battle is followed by the interaction dialogue beginning at
     * victoryDialogueStartLine.
     */
    private boolean victoryDialogueOnWin = false;
    /**
     * One-based dialogue line where the victory dialogue begins; it is clamped to the number of
     * dialogue entries whenever it is set or loaded.
     */
    private int victoryDialogueStartLine = 1;
    private boolean lineOfSightVictoryDialogueOnWin = false;
    private int lineOfSightVictoryDialogueStartLine = 1;
    /**
     * Normalized id that other clones list as a required defeat; beating this clone grants it to
     * the winner's link progress.
     */
    private String linkId = "";
    /**
     * Normalized link ids the challenger must have defeated before a non-owner battle may start.
     */
    private final List<String> requiredDefeatLinkIds = new ArrayList<>();
    /**
     * Optional template sent to players who lack required defeats; when it resolves blank the
     * translated default message is used.
     */
    private String requiredDefeatsLockedMessage = "";
    /**
     * Rule set label; the exact value "Little League" makes startBattle require every challenger
     * Pokémon to have an evolution.
     */
    private String battleFormatCustom = "Custom Rules";
    private int levelLimit = 50;
    private String aiDifficulty = "Medium";
    private int wins = 0;
    private int losses = 0;
    /**
     * Id of the battle this clone is fighting, or null; only one battle runs at a time, and a
     * stale id is cleared once the Cobblemon registry no longer knows it.
     */
    private java.util.UUID currentBattleId = null; 
    /**
     * Names of players who beat the clone, kept without duplicates for display.
     */
    private List<String> defeatedPlayers = new ArrayList<>();
    /**
     * UUIDs of players who beat the clone; the line-of-sight scan skips these players so a winner
     * is not challenged again.
     */
    private final Set<UUID> defeatedPlayerUuids = new HashSet<>();
    /**
     * Saved teams for random selection, each a list of per-Pokémon JSON strings; index i lines up
     * with savedTeamPoolNames index i.
     */
    private final List<List<String>> savedTeamPoolJson = new ArrayList<>();
    private final List<String> savedTeamPoolNames = new ArrayList<>();
    private final List<CloneDialogueEntry> dialogueEntries = new ArrayList<>();
    private final List<CloneDialogueEntry> lineOfSightDialogueEntries = new ArrayList<>();
    /**
     * Presence of a player here means a dialogue is open for them; the value is the step last
     * sent, and handleDialogueChoice ignores answers for any other step.
     */
    private final Map<UUID, Integer> activeDialogueSteps = new HashMap<>();
    /**
     * Players whose open dialogue uses the line-of-sight list rather than the interaction list.
     */
    private final Set<UUID> activeLineOfSightDialoguePlayers = new HashSet<>();
    /**
     * Players whose dialogue must start a battle when it ends, regardless of
     * startBattleAfterDialogue.
     */
    private final Set<UUID> forceBattleAfterDialoguePlayers = new HashSet<>();
    /**
     * Players whose dialogue must not start a battle when it ends; victory dialogues set this so
     * finishing them does not begin a rematch.
     */
    private final Set<UUID> suppressConfiguredBattleAfterDialoguePlayers = new HashSet<>();
    /**
     * Per player, one step index that the open dialogue skips; used to hide the victory start line
     * from ordinary conversations.
     */
    private final Map<UUID, Integer> excludedDialogueStepPlayers = new HashMap<>();
    /**
     * Players whose open dialogue shows once-per-player entries again and does not record them as
     * seen.
     */
    private final Set<UUID> ignoreOncePerPlayerDialoguePlayers = new HashSet<>();
    /**
     * Per player, content keys of once-per-player dialogue entries already shown; see
     * getDialogueEntryKey for the key format.
     */
    private final Map<UUID, Set<String>> oncePerPlayerDialogueSeenKeys = new HashMap<>();
    /**
     * Per player, ticks left before the victory dialogue opens.
     */
    private final Map<UUID, Integer> pendingVictoryDialogueTicks = new HashMap<>();
    /**
     * Per player, whether the pending victory dialogue should use the line-of-sight list.
     */
    private final Map<UUID, Boolean> pendingVictoryDialogueLineOfSight = new HashMap<>();
    /**
     * Per battle id, whether the battle was started from line-of-sight contact; onChallengerWin
     * reads it to choose which victory dialogue to schedule.
     */
    private final Map<UUID, Boolean> battleLineOfSightContextByBattleId = new HashMap<>();
    /**
     * Set after the first server tick has synced the clone with the config file manager, so that
     * step runs once per entity instance.
     */
    private boolean cloneConfigFileRegistered = false;

    /**
     * Delay before a victory dialogue opens; at the standard 20 ticks per second this is one
     * second after the win.
     */
    private static final int VICTORY_DIALOGUE_INITIAL_DELAY_TICKS = 20;
    /**
     * Cap on saved teams; addTeamToRandomPool drops the oldest entry when the cap is passed, and
     * replaceSavedTeamPoolFromEncoded stops decoding once it is reached.
     */
    private static final int MAX_SAVED_TEAM_POOL = 30;
    /**
     * Length cap applied by sanitizeRewardCommand to both the win and the loss command.
     */
    private static final int MAX_REWARD_WIN_COMMAND_LENGTH = 512;
    /**
     * Command names whose first argument starts the Pokémon properties, used to build option
     * previews.
     */
    private static final Set<String> GIVE_POKEMON_COMMANDS = Set.of("givepokemon", "pokegive");
    /**
     * Command names that take a target before the properties, so the species search starts one
     * token later.
     */
    private static final Set<String> GIVE_POKEMON_OTHER_COMMANDS = Set.of("givepokemonother", "pokegiveother");
    /**
     * Keys removed before a configuration is copied to or applied from the copy item: owner
     * identity and skin, statistics, per-player progress, facing and display name. Team, rewards,
     * saved teams and dialogue still travel with the copy.
     */
    private static final Set<String> COPIED_CONFIG_EXCLUDED_KEYS = Set.of(
            "OwnerUUID",
            "OwnerName",
            "OwnerTextureValue",
            "OwnerTextureSignature",
            "Wins",
            "Losses",
            "BattleCooldowns",
            "DefeatedPlayers",
            "DefeatedPlayerUUIDs",
            "RewardWinCommandAwardedPlayerUUIDs",
            "DialogueOncePerPlayerSeen",
            "CloneYaw",
            "DisplayName"
    );
    /**
     * Keys removed for the config file: statistics, per-player progress and the display name.
     * Unlike the item copy, the file keeps owner identity, skin and facing.
     */
    private static final Set<String> CONFIG_FILE_EXCLUDED_KEYS = Set.of(
            "Wins",
            "Losses",
            "BattleCooldowns",
            "DefeatedPlayers",
            "DefeatedPlayerUUIDs",
            "RewardWinCommandAwardedPlayerUUIDs",
            "DialogueOncePerPlayerSeen",
            "DisplayName"
    );
    
    /**
     * Used by the entity type factory and when loading from disk; all real state arrives later
     * through readAdditionalSaveData.
     */
    public BattleCloneEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = false;
    }
    
    /**
     * Convenience form that places the clone facing yaw 0.
     */
    public BattleCloneEntity(ServerLevel level, ServerPlayer owner, Vec3 pos) {
        this(level, owner, pos, 0.0F);
    }

    public BattleCloneEntity(ServerLevel level, ServerPlayer owner, Vec3 pos, float yaw) {
        // The synced fields are set before clonePlayerTeam and createTrainer because
        // getBattleName, used while building the trainer, reads OWNER_NAME and CUSTOM_NAME.
        this(ModContent.BATTLE_CLONE_ENTITY.get(), level);
        this.entityData.set(OWNER_UUID, Optional.of(owner.getUUID()));
        this.entityData.set(OWNER_NAME, owner.getName().getString());
        this.entityData.set(BATTLE_FORMAT, "");
        this.entityData.set(CONFIGURED, false);
        // Placeholder label shown until configure or a loaded config replaces it.
        this.entityData.set(DISPLAY_NAME, "Right-Click to Configure Battle Clone");
        this.entityData.set(CLONE_YAW, yaw);
        // Rotation is applied here and also forced back every tick from CLONE_YAW, so the clone
        // keeps this facing.
        this.applyCloneYaw(yaw);
        this.setPos(pos.x, pos.y, pos.z);
        
        // The team must be copied before createTrainer, which returns early without building
        // anything when clonedTeam is empty.
        clonePlayerTeam(owner);

        // Cache the owner's skin texture in synced data so clients can render it.
        cacheOwnerTextureProperty(owner);

        // Also registers the clone under its battle name with the mod's global registry.
        createTrainer();
    }

    /**
     * Extracts the "textures" property from the owner's GameProfile
     * and stores it in a synced EntityData field so all clients can render the skin.
     */
    private void cacheOwnerTextureProperty(ServerPlayer owner) {
        // Any failure, including a missing profile or texture, only logs and leaves the synced
        // texture fields unchanged; tick retries later while the value is blank.
        try {
            GameProfile profile = owner.getGameProfile();
            if (profile == null) {
                CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] GameProfile is null for owner {} at clone creation.", owner.getName().getString());
                return;
            }
            // Takes the first entry of the profile's "textures" multimap; a profile without one
            // returns null here and is handled below.
            Property textures = profile.getProperties().get("textures").stream().findFirst().orElse(null);
            if (textures == null) {
                CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] No 'textures' property found for owner {} at clone creation (will retry).", owner.getName().getString());
                return;
            }
            String value = textures.value();
            if (value == null || value.isBlank()) {
                CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] Texture value is null or blank for owner {}", owner.getName().getString());
                return;
            }
            // The value is stored before the signature; an unsigned texture still renders because
            // buildCachedOwnerProfile builds an unsigned Property when the signature is blank.
            this.entityData.set(OWNER_TEXTURE_VALUE, value);
            String sig = textures.signature();
            if (sig != null && !sig.isBlank()) {
                this.entityData.set(OWNER_TEXTURE_SIGNATURE, sig);
            }
        } catch (Throwable e) {
            CobblemonSecretBaseTrainer.LOGGER.error("[BattleClone] Exception while caching texture for owner {}: {}", owner.getName().getString(), e.getMessage());
        }
    }

    /** Returns the cached owner texture value for use in rendering. */
    public String getOwnerTextureValue() {
        return this.entityData.get(OWNER_TEXTURE_VALUE);
    }

    public String getOwnerTextureSignature() {
        return this.entityData.get(OWNER_TEXTURE_SIGNATURE);
    }

    /**
     * Encodes slots as a sorted comma list for NBT and synced data; for example {3, 1, 0} becomes
     * "1,3" because non-positive and null slots are dropped.
     */
    private static String encodeSlotSet(java.util.Set<Integer> slots) {
        if (slots == null || slots.isEmpty()) {
            return "";
        }

        // Sorting makes the string stable, so equal sets always encode identically.
        List<Integer> sorted = new ArrayList<>(slots);
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (Integer slot : sorted) {
            if (slot == null || slot <= 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(slot);
        }
        return sb.toString();
    }

    /**
     * Reverses encodeSlotSet leniently: "1, x,3,-2" yields {1, 3}, since unparsable and
     * non-positive parts are skipped; null or blank input gives an empty set.
     */
    private static java.util.Set<Integer> decodeSlotSet(String encoded) {
        java.util.Set<Integer> slots = new java.util.HashSet<>();
        if (encoded == null || encoded.isBlank()) {
            return slots;
        }

        String[] split = encoded.split(",");
        for (String part : split) {
            if (part == null || part.isBlank()) {
                continue;
            }
            try {
                int parsed = Integer.parseInt(part.trim());
                if (parsed > 0) {
                    slots.add(parsed);
                }
            } catch (NumberFormatException ignored) {}
        }
        return slots;
    }

    /**
     * Filters raw slot numbers from the configuration screen into the range 1..max(1, maxSlots);
     * with maxSlots 6, [0, 2, 7, null] gives {2}, and with maxSlots 0, slot 1 is still kept.
     */
    private static java.util.Set<Integer> sanitizeSlotSet(List<Integer> rawSlots, int maxSlots) {
        java.util.Set<Integer> sanitized = new java.util.HashSet<>();
        if (rawSlots == null || rawSlots.isEmpty()) {
            return sanitized;
        }

        // The floor of 1 keeps slot 1 selectable while the clone has no team loaded.
        int upperBound = Math.max(1, maxSlots);
        for (Integer rawSlot : rawSlots) {
            if (rawSlot == null) {
                continue;
            }
            int slot = rawSlot;
            if (slot < 1 || slot > upperBound) {
                continue;
            }
            sanitized.add(slot);
        }
        return sanitized;
    }

    /**
     * Re-applies the slot bound after the team size changes, then rewrites the synced strings so
     * clients see the trimmed sets; with teamSize 0 only slot 1 survives.
     */
    private void pruneGimmickSlotSelections() {
        int maxSlot = Math.max(1, teamSize);
        allowedTeraSlots.removeIf(slot -> slot == null || slot < 1 || slot > maxSlot);
        allowedDynamaxSlots.removeIf(slot -> slot == null || slot < 1 || slot > maxSlot);
        this.entityData.set(ALLOWED_TERA_SLOTS, encodeSlotSet(allowedTeraSlots));
        this.entityData.set(ALLOWED_DYNAMAX_SLOTS, encodeSlotSet(allowedDynamaxSlots));
    }

    /**
     * Maps each cloned Pokémon's UUID to its one-based position, for example the third list entry
     * maps to 3; null entries are skipped but keep their position so later slots do not shift.
     */
    private java.util.Map<java.util.UUID, Integer> buildClonePokemonSlotMap() {
        java.util.Map<java.util.UUID, Integer> slotMap = new java.util.HashMap<>();
        for (int i = 0; i < clonedTeam.size(); i++) {
            Pokemon pokemon = clonedTeam.get(i);
            if (pokemon == null) {
                continue;
            }
            java.util.UUID pokemonUuid = pokemon.getUuid();
            if (pokemonUuid == null) {
                continue;
            }
            slotMap.put(pokemonUuid, i + 1);
        }
        return slotMap;
    }

    /**
     * Builds a minimal GameProfile with the cached texture properties for
     * client-side skin rendering.
     */
    public GameProfile buildCachedOwnerProfile() {
        // Returns null when no texture is cached, so callers can fall back to another skin.
        String value = getOwnerTextureValue();
        if (value == null || value.isBlank()) return null;
        try {
            UUID id = getOwnerUUID();
            String name = getOwnerName();
            // A missing owner id falls back to the all-zero UUID and a missing name to an empty
            // string, so the profile can still carry the texture.
            GameProfile profile = new GameProfile(id != null ? id : new UUID(0, 0), name != null ? name : "");
            String sig = getOwnerTextureSignature();
            if (sig != null && !sig.isBlank()) {
                profile.getProperties().put("textures", new Property("textures", value, sig));
            } else {
                profile.getProperties().put("textures", new Property("textures", value));
            }
            return profile;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Sets current and previous rotation together so rendering does not interpolate from an older
     * angle.
     */
    private void applyCloneYaw(float yaw) {
        setYRot(yaw);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
        yRotO = yaw;
    }
    
    /**
     * Defaults here match the private field initializers, so an unconfigured clone reads the same
     * values on client and server.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER_NAME, "");
        builder.define(BATTLE_FORMAT, "");
        builder.define(CONFIGURED, false);
        builder.define(OWNER_UUID, Optional.empty());
        builder.define(DISPLAY_NAME, "Battle Clone");
        builder.define(OWNER_TEXTURE_VALUE, "");
        builder.define(OWNER_TEXTURE_SIGNATURE, "");
        builder.define(CLONE_YAW, 0.0F);
        builder.define(LEVEL_LIMIT_ENABLED, false);
        builder.define(NO_BAG_ITEMS, false);
        builder.define(NO_HELD_ITEMS, false);
        builder.define(MONOTYPE, false);
        builder.define(NO_LEGENDARY, false);
        builder.define(BATTLE_FORMAT_CUSTOM, "Custom Rules");
        builder.define(LEVEL_LIMIT, 50);
        builder.define(AI_DIFFICULTY, "Medium");
        builder.define(WINS, 0);
        builder.define(LOSSES, 0);
        builder.define(BATTLE_COOLDOWN_MINUTES, 0);
        builder.define(LINE_OF_SIGHT_BATTLE_ENABLED, false);
        builder.define(LINE_OF_SIGHT_BATTLE_RANGE, 6);
        builder.define(TEAM_SIZE_ENABLED, false);
        builder.define(TEAM_SIZE_LIMIT, 6);
        builder.define(REQUIRE_REWARDS, false);
        builder.define(CUSTOM_NAME, "");
        builder.define(SELECTED_SKIN, "");
        // Read directly from synced data by getForcedBattleLevel; there is no server-side field
        // for it.
        builder.define(FORCED_BATTLE_LEVEL, 0); // 0 = natural level, >0 = forced level
        builder.define(NO_TERA, false);
        builder.define(NO_DYNAMAX, false);
        builder.define(TERA_SLOT_RESTRICTION_ENABLED, false);
        builder.define(DYNAMAX_SLOT_RESTRICTION_ENABLED, false);
        builder.define(ALLOWED_TERA_SLOTS, "");
        builder.define(ALLOWED_DYNAMAX_SLOTS, "");
        builder.define(INFINITE_REWARDS, false);
        builder.define(RANDOM_SAVED_TEAMS_ON_CHALLENGE, false);
        builder.define(RANDOM_SAVED_TEAM_POOL_NAMES, "");
        builder.define(BATTLE_MUSIC, "");
        builder.define(REWARD_WIN_COMMAND, "");
        builder.define(REWARD_LOSS_COMMAND, "");
        builder.define(REWARD_WIN_COMMAND_ONE_PER_PLAYER, false);
        builder.define(START_BATTLE_AFTER_DIALOGUE, false);
        builder.define(VICTORY_DIALOGUE_ON_WIN, false);
        builder.define(VICTORY_DIALOGUE_START_LINE, 1);
        builder.define(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN, false);
        builder.define(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE, 1);
        builder.define(DIALOGUE_CONFIG_JSON, "[]");
        builder.define(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON, "[]");
        builder.define(LINK_ID, "");
        builder.define(REQUIRED_DEFEAT_LINK_IDS, "");
        builder.define(REQUIRED_DEFEATS_LOCKED_MESSAGE, "");
    }
    
    /**
     * Returns player-sized dimensions (0.6 x 1.8).
     */
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Dimensions are constant and ignore the pose.
        return EntityDimensions.scalable(0.6F, 1.8F);
    }
    
    private void clonePlayerTeam(ServerPlayer player) {
        // Reads the player's Cobblemon party storage; each non-null slot is copied into a new
        // Pokémon and healed, so the clone starts every snapshot at full health without touching
        // the owner's Pokémon.
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        this.clonedTeam.clear();
        this.teamSize = 0;
        
        // Empty party slots are skipped, so clone slot numbers count only occupied slots; a party
        // with slots 1 and 3 filled gives a two-Pokémon clone.
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon != null) {
                Pokemon clonedPokemon = new Pokemon();
                clonedPokemon.copyFrom(pokemon);
                clonedPokemon.heal();
                clonedTeam.add(clonedPokemon);
                teamSize++;
            }
        }

        // The new team size may be smaller than before, so the slot sets are trimmed to match.
        pruneGimmickSlotSelections();
    }
    
    private void createTrainer() {
        // Needs a server level and at least one Pokémon; otherwise the existing trainer, if any,
        // is left as it was.
        if (clonedTeam.isEmpty() || !(this.level() instanceof ServerLevel level)) {
            return;
        }
        
        // The RCT trainer takes an array of the clone's Pokémon objects built from the current
        // list.
        Pokemon[] team = clonedTeam.toArray(new Pokemon[0]);
        TrainerBag bag = new TrainerBag();

        // Hidden stand-in entity for the NPC trainer
        Zombie dummyEntity = new Zombie(EntityType.ZOMBIE, level);
        dummyEntity.setPos(this.position());
        dummyEntity.setInvulnerable(true);
        dummyEntity.setNoAi(true);
        dummyEntity.setSilent(true);
        dummyEntity.setInvisible(true);
        dummyEntity.setCustomName(Component.literal(getBattleName()));
        dummyEntity.setCustomNameVisible(false);
        
        // The AI is built from the current difficulty string, so a difficulty change takes effect
        // only after createTrainer runs again.
        RCTBattleAI battleAI = createAIForDifficulty(aiDifficulty);
        
        // The trainer is shown in battle under getBattleName and uses an empty bag.
        this.trainer = new TrainerNPC(
            Text.literal(getBattleName()),
            team,
            bag,
            battleAI,
            dummyEntity
        );
        

        // Registers the clone under its current battle name; remove later unregisters by the name
        // current at that time.
        CobblemonSecretBaseTrainer.registerBattleClone(getBattleName(), this);
    }
    
    /**
     * Maps the difficulty string to RCT AI weights case-insensitively; higher levels raise every
     * bias and shrink the select margin, from 0.3 biases and margin 0.3 on easy to 1.0 biases and
     * margin 0.05 on extreme.
     */
    private RCTBattleAI createAIForDifficulty(String difficulty) {
        RCTBattleAIConfig.Builder configBuilder = new RCTBattleAIConfig.Builder();
        
        // Lowercasing lets "Hard", "HARD" and "hard" select the same preset.
        switch (difficulty.toLowerCase()) {
            case "easy":
                configBuilder
                    .withMoveBias(0.3)
                    .withStatusMoveBias(0.2)
                    .withSwitchBias(0.2)
                    .withItemBias(0.2)
                    .withMaxSelectMargin(0.3);
                break;
            case "medium":
                configBuilder
                    .withMoveBias(0.6)
                    .withStatusMoveBias(0.5)
                    .withSwitchBias(0.5)
                    .withItemBias(0.6)
                    .withMaxSelectMargin(0.2);
                break;
            case "hard":
                configBuilder
                    .withMoveBias(0.9)
                    .withStatusMoveBias(0.8)
                    .withSwitchBias(0.8)
                    .withItemBias(0.9)
                    .withMaxSelectMargin(0.1);
                break;
            case "extreme":
                configBuilder
                    .withMoveBias(1.0)
                    .withStatusMoveBias(1.0)
                    .withSwitchBias(1.0)
                    .withItemBias(1.0)
                    .withMaxSelectMargin(0.05);
                break;
            // Any unrecognized string gets the same weights as "medium".
            default:
                configBuilder
                    .withMoveBias(0.6)
                    .withStatusMoveBias(0.5)
                    .withSwitchBias(0.5)
                    .withItemBias(0.6)
                    .withMaxSelectMargin(0.2);
                break;
        }
        
        return new RCTBattleAI(configBuilder.build());
    }
    
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // All logic runs only on the server; the client side always answers SUCCESS so the hand
        // swing plays.
        if (!level().isClientSide && player instanceof ServerPlayer serverPlayer) {
            ItemStack heldItem = player.getItemInHand(hand);
            // Holding the clone item copies this clone's configuration onto it, and only players
            // with permission level 2 or higher may do so.
            if (heldItem.getItem() instanceof BattleCloneItem) {
                if (!serverPlayer.hasPermissions(2)) {
                    serverPlayer.sendSystemMessage(Component.translatable("message.cobblemon-secret-base-trainer.copy_requires_op"));
                    return InteractionResult.FAIL;
                }

                // The copy is the full save data minus the excluded keys; if it comes out empty
                // the method falls through to the normal interaction below.
                CompoundTag copiedConfig = createCopiedConfigurationTag();
                if (!copiedConfig.isEmpty()) {
                    BattleCloneItem.setCopiedCloneConfig(heldItem, copiedConfig);
                    // The item stack's data has changed, so the inventory is flagged and the menu
                    // re-sent to keep the client copy in step.
                    serverPlayer.getInventory().setChanged();
                    serverPlayer.inventoryMenu.broadcastChanges();
                    serverPlayer.sendSystemMessage(Component.translatable("message.cobblemon-secret-base-trainer.copy_success"));
                    return InteractionResult.SUCCESS;
                }

            }

            // The owner and operators are recognized first, so they never trigger dialogue or
            // battle from a plain right-click.
            UUID ownerUUID = getOwnerUUID();
            // Permission level 2 lets operators act as owners of any clone.
            boolean canConfigure = (ownerUUID != null && ownerUUID.equals(player.getUUID())) || serverPlayer.hasPermissions(2);
            
            // This method does nothing further for owners and operators; it only reports success.
            if (canConfigure) {
                return InteractionResult.SUCCESS;
            }
            
            // Check if the clone has been configured
            if (!entityData.get(CONFIGURED)) {
                // Other players are turned away until the owner has run configure or loaded a
                // configuration.
                player.sendSystemMessage(Component.literal("This Battle Clone hasn't been configured yet!"));
                return InteractionResult.FAIL;
            }

            // Only the interaction dialogue list decides this; a clone with only line-of-sight
            // dialogue goes straight to battle on a right-click.
            if (hasDialoguesConfigured()) {
                startInteractionDialogueForPlayer(serverPlayer);
                return InteractionResult.SUCCESS;
            }

            // Warnings are sent so the player learns why nothing happened, and the battle is not
            // tagged as line-of-sight.
            if (startConfiguredBattle(serverPlayer, true, false)) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }
        
        return InteractionResult.SUCCESS;
    }

    /**
     * Removes each listed key from the tag in place; null or empty tags are left alone.
     */
    private static void stripExcludedConfigurationKeys(CompoundTag tag, Set<String> excludedKeys) {
        if (tag == null || tag.isEmpty()) {
            return;
        }

        for (String excludedKey : excludedKeys) {
            tag.remove(excludedKey);
        }
    }

    private static void stripExcludedCopiedConfigurationKeys(CompoundTag tag) {
        stripExcludedConfigurationKeys(tag, COPIED_CONFIG_EXCLUDED_KEYS);
    }

    private static void stripExcludedConfigFileKeys(CompoundTag tag) {
        stripExcludedConfigurationKeys(tag, CONFIG_FILE_EXCLUDED_KEYS);
    }

    /**
     * Reuses the normal save path, so any field saved to NBT is copied unless it is in
     * COPIED_CONFIG_EXCLUDED_KEYS.
     */
    public CompoundTag createCopiedConfigurationTag() {
        CompoundTag tag = new CompoundTag();
        addAdditionalSaveData(tag);
        stripExcludedCopiedConfigurationKeys(tag);
        return tag;
    }

    /**
     * Applies a copied configuration; the input is copied first so the item's tag is not modified,
     * and is stripped again in case it carries excluded keys.
     */
    public void applyCopiedConfiguration(CompoundTag copiedConfigTag) {
        if (copiedConfigTag == null || copiedConfigTag.isEmpty()) {
            return;
        }

        CompoundTag sanitizedTag = copiedConfigTag.copy();
        stripExcludedCopiedConfigurationKeys(sanitizedTag);
        // Goes through the normal NBT reader, so keys missing from the tag reset the fields that
        // the reader defaults, such as dialogue and reward commands, and keep the others.
        readAdditionalSaveData(sanitizedTag);
        // The reader may restore a stored display name, so the label is rebuilt from the current
        // owner and custom name afterwards.
        refreshDisplayNameFromOwnerAndCustomName();
        // Saves the chunk and pushes the new configuration to the config file manager.
        markPersistentDataDirty();
    }

    /**
     * Builds the tag written to the per-clone config file; unlike the item copy, it keeps owner
     * identity and facing.
     */
    public CompoundTag createPersistentConfigurationTagForFile() {
        CompoundTag tag = new CompoundTag();
        addAdditionalSaveData(tag);
        stripExcludedConfigFileKeys(tag);
        return tag;
    }

    /**
     * Loads a configuration from the config file using the same sanitize, read, relabel and save
     * steps as applyCopiedConfiguration.
     */
    public void applyPersistentConfigurationTagFromFile(CompoundTag configTag) {
        if (configTag == null || configTag.isEmpty()) {
            return;
        }

        CompoundTag sanitizedTag = configTag.copy();
        stripExcludedConfigFileKeys(sanitizedTag);
        readAdditionalSaveData(sanitizedTag);
        refreshDisplayNameFromOwnerAndCustomName();
        markPersistentDataDirty();
    }

    /**
     * A non-blank custom name wins; otherwise the label is the owner's name followed by "'s Battle
     * Clone".
     */
    private void refreshDisplayNameFromOwnerAndCustomName() {
        String customName = this.entityData.get(CUSTOM_NAME);
        if (customName != null && !customName.isBlank()) {
            this.entityData.set(DISPLAY_NAME, customName);
        } else {
            this.entityData.set(DISPLAY_NAME, getOwnerName() + "'s Battle Clone");
        }
    }

    /**
     * Reports whether the interaction dialogue list has any entries; the line-of-sight list is
     * checked separately.
     */
    private boolean hasDialoguesConfigured() {
        return !dialogueEntries.isEmpty();
    }

    private void startInteractionDialogueForPlayer(ServerPlayer player) {
        // Right-click dialogues start at step 0, do not force a battle, and skip the victory start
        // line when victory dialogue is enabled.
        startDialogueForPlayer(player, false, false, false, false, 0, getPostWinExcludedStep(false));
    }

    private int getPostWinExcludedStep(boolean useLineOfSightDialogue) {
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        if (activeEntries.isEmpty()) {
            return -1;
        }

        // Each dialogue list has its own victory flag and start line.
        boolean enabled = useLineOfSightDialogue ? lineOfSightVictoryDialogueOnWin : victoryDialogueOnWin;
        if (!enabled) {
            return -1;
        }

        // The stored line is one-based, so 1 maps to index 0.
        int candidate = useLineOfSightDialogue ? lineOfSightVictoryDialogueStartLine - 1 : victoryDialogueStartLine - 1;
        if (candidate < 0 || candidate >= activeEntries.size()) {
            return -1;
        }

        return candidate;
    }

    /**
     * Overloads default to the interaction list, no forced battle, no once-per-player bypass, step
     * 0 and no excluded step.
     */
    private void startDialogueForPlayer(ServerPlayer player) {
        startDialogueForPlayer(player, false, false, false, false, 0, -1);
    }

    private void startDialogueForPlayer(ServerPlayer player, boolean forceBattleAfterDialogue, boolean useLineOfSightDialogue) {
        startDialogueForPlayer(player, forceBattleAfterDialogue, useLineOfSightDialogue, false, false, 0, -1);
    }

    private void startDialogueForPlayer(ServerPlayer player, boolean forceBattleAfterDialogue, boolean useLineOfSightDialogue, boolean ignoreOncePerPlayer) {
        startDialogueForPlayer(player, forceBattleAfterDialogue, useLineOfSightDialogue, ignoreOncePerPlayer, false, 0, -1);
    }

    /**
     * Records every per-player flag before choosing the first step, because
     * findNextEligibleDialogueStep and the later handleDialogueChoice and finishDialogue read them
     * from the maps. If no step is eligible, the dialogue ends at once and may go straight to
     * battle.
     */
    private void startDialogueForPlayer(
            ServerPlayer player,
            boolean forceBattleAfterDialogue,
            boolean useLineOfSightDialogue,
            boolean ignoreOncePerPlayer,
            boolean suppressConfiguredBattleAfterDialogue,
            int desiredStartStep,
            int excludedStepIndex
    ) {
        // Nothing is set up for an empty list, so no stale per-player flags are left behind.
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        if (activeEntries.isEmpty()) {
            return;
        }

        UUID playerId = player.getUUID();
        // Each flag is either added or removed, so settings from an earlier dialogue never carry
        // over.
        if (forceBattleAfterDialogue) {
            forceBattleAfterDialoguePlayers.add(playerId);
        } else {
            forceBattleAfterDialoguePlayers.remove(playerId);
        }

        if (suppressConfiguredBattleAfterDialogue) {
            suppressConfiguredBattleAfterDialoguePlayers.add(playerId);
        } else {
            suppressConfiguredBattleAfterDialoguePlayers.remove(playerId);
        }

        final int sanitizedExcludedStep;
        // Only an index inside the list counts as an exclusion; -1 or an out-of-range value clears
        // any earlier one.
        if (excludedStepIndex >= 0 && excludedStepIndex < activeEntries.size()) {
            sanitizedExcludedStep = excludedStepIndex;
            excludedDialogueStepPlayers.put(playerId, sanitizedExcludedStep);
        } else {
            sanitizedExcludedStep = -1;
            excludedDialogueStepPlayers.remove(playerId);
        }

        if (useLineOfSightDialogue) {
            activeLineOfSightDialoguePlayers.add(playerId);
        } else {
            activeLineOfSightDialoguePlayers.remove(playerId);
        }

        if (ignoreOncePerPlayer) {
            ignoreOncePerPlayerDialoguePlayers.add(playerId);
        } else {
            ignoreOncePerPlayerDialoguePlayers.remove(playerId);
        }

        // Negative start steps become 0; once-per-player entries already seen and the excluded
        // step are skipped.
        int firstStep = findNextEligibleDialogueStep(
                playerId,
                activeEntries,
                Math.max(0, desiredStartStep),
            useLineOfSightDialogue,
            ignoreOncePerPlayer,
            sanitizedExcludedStep
        );
        // Every entry was filtered out, for example all are once-per-player and already seen, so
        // the dialogue ends before anything is shown.
        if (firstStep < 0) {
            // Read before clearActiveDialogueState, which would otherwise remove the suppress
            // flag.
            boolean suppressStartBattle = suppressConfiguredBattleAfterDialoguePlayers.contains(playerId);
            clearActiveDialogueState(playerId);

            // The battle starts without warnings, so a player who triggered a dialogue with
            // nothing left to say gets no error text.
            if (!suppressStartBattle && (startBattleAfterDialogue || forceBattleAfterDialogue)) {
                startConfiguredBattle(player, false, useLineOfSightDialogue);
            }
            return;
        }

        // The chosen step is recorded before sending, so the client's reply for this step is
        // accepted.
        activeDialogueSteps.put(playerId, firstStep);
        sendDialogueStep(player, firstStep, activeEntries, useLineOfSightDialogue, ignoreOncePerPlayer);
    }

    /**
     * Test entry point that runs the interaction dialogue.
     */
    public void startDialogueForTest(ServerPlayer player) {
        startDialogueForTest(player, false);
    }

    /**
     * Runs the chosen list as a test, ignoring once-per-player history so nothing is recorded as
     * seen; an empty list produces a chat message instead.
     */
    public void startDialogueForTest(ServerPlayer player, boolean useLineOfSightDialogue) {
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        if (activeEntries.isEmpty()) {
            player.sendSystemMessage(Component.literal("No dialogue lines configured for this clone."));
            return;
        }

        startDialogueForPlayer(player, false, useLineOfSightDialogue, true);
    }

    /**
     * Opens the victory dialogue, preferring the line-of-sight list when asked for and enabled,
     * else the interaction list. It returns whether a dialogue step is now open for the player.
     */
    private boolean startVictoryDialogueForPlayer(ServerPlayer player, boolean preferredLineOfSightDialogue) {
        if (player == null) {
            return false;
        }

        if (preferredLineOfSightDialogue && lineOfSightVictoryDialogueOnWin && !lineOfSightDialogueEntries.isEmpty()) {
            int maxStartStep = lineOfSightDialogueEntries.size() - 1;
            int startStep = Math.max(0, Math.min(maxStartStep, lineOfSightVictoryDialogueStartLine - 1));
            // Victory dialogues ignore once-per-player history and suppress the end-of-dialogue
            // battle; an option with startBattleOnSelect can still start one.
            startDialogueForPlayer(player, false, true, true, true, startStep, -1);
            // Reports whether a step was actually sent; the dialogue may end at once if nothing
            // from the start step onward is eligible.
            return activeDialogueSteps.containsKey(player.getUUID());
        }

        if (victoryDialogueOnWin && !dialogueEntries.isEmpty()) {
            int maxStartStep = dialogueEntries.size() - 1;
            int startStep = Math.max(0, Math.min(maxStartStep, victoryDialogueStartLine - 1));
            startDialogueForPlayer(player, false, false, true, true, startStep, -1);
            return activeDialogueSteps.containsKey(player.getUUID());
        }

        return false;
    }

    /**
     * Queues the victory dialogue instead of opening it at once, giving the battle time to close
     * on the client first.
     */
    private void scheduleVictoryDialogueForPlayer(ServerPlayer player, boolean useLineOfSightDialogue) {
        if (player == null) {
            return;
        }

        // The line-of-sight list is used only when the battle came from line of sight and that
        // list has victory dialogue enabled; otherwise the interaction list is the fallback.
        boolean canUseLineOfSight = useLineOfSightDialogue && lineOfSightVictoryDialogueOnWin && !lineOfSightDialogueEntries.isEmpty();
        boolean canUseInteract = victoryDialogueOnWin && !dialogueEntries.isEmpty();
        if (!canUseLineOfSight && !canUseInteract) {
            return;
        }

        UUID playerId = player.getUUID();
        // A later win before the timer fires resets the delay to the full 20 ticks.
        pendingVictoryDialogueTicks.put(playerId, VICTORY_DIALOGUE_INITIAL_DELAY_TICKS);
        pendingVictoryDialogueLineOfSight.put(playerId, canUseLineOfSight);
    }

    /**
     * Counts down every queued victory dialogue once per server tick and opens each one when its
     * count reaches zero. A value of 20 is stored at 19 after the first tick and fires on the
     * twentieth.
     */
    private void tickPendingVictoryDialogueQueue(ServerLevel serverLevel) {
        if (pendingVictoryDialogueTicks.isEmpty()) {
            return;
        }

        // An explicit iterator allows removal while walking the map.
        var iterator = pendingVictoryDialogueTicks.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            int ticksRemaining = entry.getValue() - 1;
            if (ticksRemaining > 0) {
                entry.setValue(ticksRemaining);
                continue;
            }

            UUID playerId = entry.getKey();
            // The entry is removed before the dialogue starts, so it cannot fire twice.
            iterator.remove();

            // Looks the player up by UUID on the server; a player who left or was removed is
            // dropped from both queues.
            ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(playerId);
            if (player == null || player.isRemoved()) {
                pendingVictoryDialogueLineOfSight.remove(playerId);
                continue;
            }

            boolean useLineOfSightDialogue = pendingVictoryDialogueLineOfSight.getOrDefault(playerId, false);
            pendingVictoryDialogueLineOfSight.remove(playerId);
            startVictoryDialogueForPlayer(player, useLineOfSightDialogue);
        }
    }

    /**
     * Sends one dialogue step to the client together with the option texts and, where an option
     * gives a Pokémon, a species id for its preview.
     */
    private void sendDialogueStep(
            ServerPlayer player,
            int stepIndex,
            List<CloneDialogueEntry> activeEntries,
            boolean useLineOfSightDialogue,
            boolean ignoreOncePerPlayer
    ) {
        // An out-of-range index or a null entry sends nothing.
        if (stepIndex < 0 || stepIndex >= activeEntries.size()) {
            return;
        }

        CloneDialogueEntry entry = activeEntries.get(stepIndex);
        if (entry == null) {
            return;
        }

        // A once-per-player entry counts as seen as soon as it is sent, not when it is answered.
        if (!ignoreOncePerPlayer && entry.oncePerPlayer()) {
            markDialogueEntrySeen(player.getUUID(), entry, useLineOfSightDialogue);
        }

        // The two lists are parallel: entry i of the species list belongs to option text i, with
        // an empty string when there is no preview.
        java.util.ArrayList<String> options = new java.util.ArrayList<>();
        java.util.ArrayList<String> optionPokemonSpeciesIds = new java.util.ArrayList<>();
        for (CloneDialogueOption option : entry.options()) {
            // Options with blank text are not shown.
            if (option != null && option.text() != null && !option.text().isBlank()) {
                options.add(option.text());
                optionPokemonSpeciesIds.add(resolvePokemonPreviewSpeciesId(option.command()));
            }
        }

        // The packet carries the entity id so the client's reply can be routed back to this clone,
        // along with the step index and total step count.
        NetworkHelper.sendToClient(player, new OpenDialoguePacket(
            this.getId(),
            getBattleName(),
            stepIndex,
            activeEntries.size(),
            entry.text(),
            options,
            optionPokemonSpeciesIds
        ));
    }

    /**
     * Handles a player's answer to a dialogue step: it runs the option's command, then starts a
     * battle, ends the dialogue, jumps, or moves on to the next eligible step.
     */
    public void handleDialogueChoice(ServerPlayer player, int stepIndex, int optionIndex) {
        UUID playerId = player.getUUID();
        Integer activeStep = activeDialogueSteps.get(playerId);
        // Replies for a step other than the one last sent, or from a player with no open dialogue,
        // are ignored.
        if (activeStep == null || activeStep != stepIndex) {
            return;
        }

        // The list and once-per-player mode come from the flags stored when the dialogue started.
        boolean useLineOfSightDialogue = activeLineOfSightDialoguePlayers.contains(playerId);
        boolean ignoreOncePerPlayer = ignoreOncePerPlayerDialoguePlayers.contains(playerId);
        List<CloneDialogueEntry> activeEntries = useLineOfSightDialogue ? lineOfSightDialogueEntries : dialogueEntries;
        // The list may have been replaced while the dialogue was open; a step that no longer
        // exists closes the dialogue.
        if (stepIndex < 0 || stepIndex >= activeEntries.size()) {
            clearActiveDialogueState(playerId);
            return;
        }

        // Read now because clearActiveDialogueState, called on several paths below, removes it.
        boolean forceBattleAfterDialogue = forceBattleAfterDialoguePlayers.contains(playerId);

        CloneDialogueEntry entry = activeEntries.get(stepIndex);
        boolean startBattleFromAnswer = false;
        int forcedNextStep = -1;
        boolean endDialogueFromAnswer = false;
        // An index outside the option list runs no command and simply moves on to the next step.
        if (optionIndex >= 0 && optionIndex < entry.options().size()) {
            CloneDialogueOption option = entry.options().get(optionIndex);
            // The option's command runs before any flow decision, so it also runs when the option
            // starts a battle or ends the dialogue.
            if (option != null && option.command() != null && !option.command().isBlank()) {
                executeDialogueCommand(player, option.command());
            }
            if (option != null && option.startBattleOnSelect()) {
                startBattleFromAnswer = true;
            }
            // jumpToLine 0 ends the dialogue, a positive value is a one-based line to jump to, and
            // a negative value continues to the next line.
            if (option != null && option.jumpToLine() == 0) {
                endDialogueFromAnswer = true;
            } else if (option != null && option.jumpToLine() > 0) {
                // Converts to a zero-based index, so jumpToLine 4 requests index 3.
                forcedNextStep = option.jumpToLine() - 1;
            }
        }

        // A battle option wins over jump and end settings; warnings are on because the player
        // chose to fight.
        if (startBattleFromAnswer) {
            clearActiveDialogueState(playerId);
            startConfiguredBattle(player, true, useLineOfSightDialogue);
            return;
        }

        // Ending here still honors startBattleAfterDialogue and a forced battle through
        // finishDialogue.
        if (endDialogueFromAnswer) {
            finishDialogue(player, playerId, forceBattleAfterDialogue);
            return;
        }

        // A jump target still goes through the eligibility search, so a jump onto a seen
        // once-per-player or excluded line lands on the next eligible line after it.
        int requestedNextStep = forcedNextStep >= 0 ? forcedNextStep : stepIndex + 1;
        int excludedStep = excludedDialogueStepPlayers.getOrDefault(playerId, -1);
        int nextStep = findNextEligibleDialogueStep(playerId, activeEntries, requestedNextStep, useLineOfSightDialogue, ignoreOncePerPlayer, excludedStep);
        if (nextStep >= 0) {
            activeDialogueSteps.put(playerId, nextStep);
            sendDialogueStep(player, nextStep, activeEntries, useLineOfSightDialogue, ignoreOncePerPlayer);
            return;
        }

        // Running past the last eligible step ends the dialogue the same way as an explicit end.
        finishDialogue(player, playerId, forceBattleAfterDialogue);
    }

    /**
     * Closes a dialogue and starts the configured battle when configured or forced and not
     * suppressed; the flags are read before the state is cleared.
     */
    private void finishDialogue(ServerPlayer player, UUID playerId, boolean forceBattleAfterDialogue) {
        boolean useLineOfSightDialogue = activeLineOfSightDialoguePlayers.contains(playerId);
        boolean suppressStartBattle = suppressConfiguredBattleAfterDialoguePlayers.contains(playerId);
        clearActiveDialogueState(playerId);
        if (!suppressStartBattle && (startBattleAfterDialogue || forceBattleAfterDialogue)) {
            startConfiguredBattle(player, true, useLineOfSightDialogue);
        }
    }

    /**
     * Removes every per-player dialogue flag but leaves the once-per-player seen history and any
     * pending victory dialogue in place.
     */
    private void clearActiveDialogueState(UUID playerId) {
        activeDialogueSteps.remove(playerId);
        activeLineOfSightDialoguePlayers.remove(playerId);
        forceBattleAfterDialoguePlayers.remove(playerId);
        suppressConfiguredBattleAfterDialoguePlayers.remove(playerId);
        excludedDialogueStepPlayers.remove(playerId);
        ignoreOncePerPlayerDialoguePlayers.remove(playerId);
    }

    /**
     * Checks only that a format is selected and a trainer and team exist, then hands off to
     * startBattle. It returns true even if startBattle later refuses, because those checks send
     * their own messages.
     */
    private boolean startConfiguredBattle(ServerPlayer player, boolean sendWarnings, boolean useLineOfSightContext) {
        String format = entityData.get(BATTLE_FORMAT);
        if (format == null || format.isBlank()) {
            if (sendWarnings) {
                player.sendSystemMessage(Component.literal("This Battle Clone has no battle format selected."));
            }
            return false;
        }

        // An empty team or a missing trainer both mean nothing can fight.
        if (trainer == null || clonedTeam.isEmpty()) {
            if (sendWarnings) {
                player.sendSystemMessage(Component.literal("Battle Clone has no team!"));
            }
            return false;
        }

        // The line-of-sight flag is passed on so a win from this battle picks the right victory
        // dialogue.
        startBattle(player, format, useLineOfSightContext);
        return true;
    }

    /**
     * Returns true when the clone requires no defeats or the player's saved link progress already
     * covers all of them; otherwise it optionally tells the player which ids are missing.
     */
    public boolean canPlayerStartLinkedBattle(ServerPlayer player, boolean sendMessage) {
        if (player == null) {
            return false;
        }

        List<String> requiredIds = getRequiredDefeatLinkIds();
        if (requiredIds.isEmpty()) {
            return true;
        }

        // Progress is stored per server, keyed by player UUID.
        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(player.server);
        List<String> missingIds = progress.getMissingRequiredIds(player.getUUID(), requiredIds);
        if (missingIds.isEmpty()) {
            return true;
        }

        if (sendMessage) {
            sendMissingRequiredDefeatsMessage(player, missingIds);
        }
        return false;
    }

    /**
     * Sends the lock message, preferring the owner's template filled in with this clone's name and
     * the missing ids; a blank result falls back to the translated message.
     */
    private void sendMissingRequiredDefeatsMessage(ServerPlayer player, List<String> missingIds) {
        if (player == null || missingIds == null || missingIds.isEmpty()) {
            return;
        }

        String customMessage = CloneLinkUtils.applyLockMessageTemplate(requiredDefeatsLockedMessage, getBattleName(), missingIds);
        if (!customMessage.isBlank()) {
            player.sendSystemMessage(Component.literal(customMessage));
            return;
        }

        player.sendSystemMessage(
            Component.translatable(
                "message.cobblemon-secret-base-trainer.required_defeats_locked",
                CloneLinkUtils.formatIdList(missingIds)
            ).withStyle(ChatFormatting.YELLOW)
        );
    }

    /**
     * Returns the first index from startIndex onward that is not excluded, not null and, unless
     * once-per-player is ignored, not already seen; -1 if none. With four entries, start 1,
     * excluded 2 and entry 1 seen, it returns 3.
     */
    private int findNextEligibleDialogueStep(
            UUID playerId,
            List<CloneDialogueEntry> activeEntries,
            int startIndex,
            boolean useLineOfSightDialogue,
            boolean ignoreOncePerPlayer,
            int excludedStepIndex
    ) {
        for (int i = Math.max(0, startIndex); i < activeEntries.size(); i++) {
            if (i == excludedStepIndex) {
                continue;
            }

            CloneDialogueEntry entry = activeEntries.get(i);
            if (entry == null) {
                continue;
            }
            // Once-per-player entries are checked against the player's seen keys for the same
            // list.
            if (!ignoreOncePerPlayer && entry.oncePerPlayer() && hasPlayerSeenDialogueEntry(playerId, entry, useLineOfSightDialogue)) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * A player with no recorded history has seen nothing.
     */
    private boolean hasPlayerSeenDialogueEntry(UUID playerId, CloneDialogueEntry entry, boolean useLineOfSightDialogue) {
        Set<String> seenKeys = oncePerPlayerDialogueSeenKeys.get(playerId);
        if (seenKeys == null || seenKeys.isEmpty()) {
            return false;
        }
        return seenKeys.contains(getDialogueEntryKey(entry, useLineOfSightDialogue));
    }

    /**
     * Records a once-per-player entry for the player, creating the player's set on first use.
     */
    private void markDialogueEntrySeen(UUID playerId, CloneDialogueEntry entry, boolean useLineOfSightDialogue) {
        if (playerId == null || entry == null) {
            return;
        }

        oncePerPlayerDialogueSeenKeys
                .computeIfAbsent(playerId, id -> new HashSet<>())
                .add(getDialogueEntryKey(entry, useLineOfSightDialogue));
    }

    /**
     * Builds the seen key from the list kind and the entry's full content: text plus each option's
     * text, command, battle flag and jump line, separated by control characters. Editing any of
     * these produces a new key, so players see the edited entry again.
     */
    private String getDialogueEntryKey(CloneDialogueEntry entry, boolean useLineOfSightDialogue) {
        // The prefix keeps identical entries in the two lists apart.
        StringBuilder builder = new StringBuilder(useLineOfSightDialogue ? "los|" : "interact|");
        builder.append(entry.text() == null ? "" : entry.text());
        for (CloneDialogueOption option : entry.options()) {
            // Separators are control characters so ordinary text cannot merge two fields into the
            // same key.
            builder.append('\u001f');
            if (option != null) {
                builder.append(option.text() == null ? "" : option.text());
                builder.append('\u001e');
                builder.append(option.command() == null ? "" : option.command());
                builder.append('\u001d');
                builder.append(option.startBattleOnSelect() ? "1" : "0");
                builder.append('\u001c');
                builder.append(option.jumpToLine());
            }
        }
        return builder.toString();
    }

    /**
     * Drops seen keys that no longer match any once-per-player entry in either list, and removes
     * players whose sets become empty.
     */
    private void pruneOncePerPlayerDialogueSeenKeys() {
        java.util.Set<String> validKeys = new java.util.HashSet<>();
        for (CloneDialogueEntry entry : dialogueEntries) {
            if (entry != null && entry.oncePerPlayer()) {
                validKeys.add(getDialogueEntryKey(entry, false));
            }
        }
        for (CloneDialogueEntry entry : lineOfSightDialogueEntries) {
            if (entry != null && entry.oncePerPlayer()) {
                validKeys.add(getDialogueEntryKey(entry, true));
            }
        }

        // With no once-per-player entries left at all, the whole history is discarded.
        if (validKeys.isEmpty()) {
            oncePerPlayerDialogueSeenKeys.clear();
            return;
        }

        // retainAll trims each player's set in place before the empty check decides whether the
        // player is removed.
        oncePerPlayerDialogueSeenKeys.entrySet().removeIf(entry -> {
            entry.getValue().retainAll(validKeys);
            return entry.getValue().isEmpty();
        });
    }

    /**
     * Turns an option command into a species id for the client preview, or an empty string when
     * the command does not give a known species.
     */
    private String resolvePokemonPreviewSpeciesId(String rawCommand) {
        String speciesToken = parseGivePokemonSpeciesToken(rawCommand);
        if (speciesToken.isBlank()) {
            return "";
        }

        Species species = resolveSpeciesForPreview(speciesToken);
        return species == null ? "" : species.getResourceIdentifier().toString();
    }

    /**
     * Extracts the species from a give-Pokémon command. "/givepokemon pikachu level=5" gives
     * "pikachu", "pokegiveother Steve species=eevee" gives "eevee", and other commands give an
     * empty string.
     */
    private String parseGivePokemonSpeciesToken(String rawCommand) {
        if (rawCommand == null || rawCommand.isBlank()) {
            return "";
        }

        // A leading slash is optional, matching how executeDialogueCommand accepts commands.
        String command = rawCommand.trim();
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }

        // A leading bracketed prefix is skipped; if nothing follows the closing bracket the
        // command is left as it was.
        if (command.startsWith("[")) {
            int contextEnd = command.indexOf(']');
            if (contextEnd > 0 && contextEnd + 1 < command.length()) {
                command = command.substring(contextEnd + 1).trim();
            }
        }

        if (command.isBlank()) {
            return "";
        }

        // At least a command name and one argument are needed.
        String[] tokens = command.split("\\s+");
        if (tokens.length < 2) {
            return "";
        }

        String commandName = tokens[0].toLowerCase(Locale.ROOT);
        final int propertiesStartIndex;
        // The target player of the "other" variants is skipped by starting the property search at
        // index 2.
        if (GIVE_POKEMON_COMMANDS.contains(commandName)) {
            propertiesStartIndex = 1;
        } else if (GIVE_POKEMON_OTHER_COMMANDS.contains(commandName)) {
            propertiesStartIndex = 2;
        } else {
            return "";
        }

        // A command with a target but no properties gives no preview.
        if (tokens.length <= propertiesStartIndex) {
            return "";
        }

        // An explicit species=value anywhere after the start wins; otherwise the first property
        // token is taken as the species name.
        String speciesToken = parseSpeciesPropertyValue(tokens, propertiesStartIndex);
        if (speciesToken.isBlank()) {
            speciesToken = stripWrappingQuotes(tokens[propertiesStartIndex]);
        }
        // Trailing commas and semicolons are removed, so "pikachu," becomes "pikachu".
        speciesToken = speciesToken.replaceAll("[,;]+$", "").trim();

        if (speciesToken.isBlank()) {
            return "";
        }

        // Random species cannot be previewed, and any token starting with "random" is treated as
        // such.
        String lowered = speciesToken.toLowerCase(Locale.ROOT);
        if (lowered.equals("random") || lowered.startsWith("random")) {
            return "";
        }

        // Braces or percent signs mark placeholders filled in later, so the species is unknown at
        // this point.
        if (lowered.contains("{") || lowered.contains("}") || lowered.contains("%")) {
            return "";
        }

        return speciesToken;
    }

    /**
     * Scans tokens, and comma-separated fragments within them, for a species key in any case.
     * "shiny=yes,species=mew" gives "mew"; a key or value that is empty is skipped.
     */
    private String parseSpeciesPropertyValue(String[] tokens, int startIndex) {
        for (int i = Math.max(0, startIndex); i < tokens.length; i++) {
            String token = stripWrappingQuotes(tokens[i]);
            if (token.isBlank()) {
                continue;
            }

            for (String fragment : token.split(",")) {
                String cleaned = stripWrappingQuotes(fragment).trim();
                int eqIndex = cleaned.indexOf('=');
                // Requires at least one character on each side of the equals sign.
                if (eqIndex <= 0 || eqIndex >= cleaned.length() - 1) {
                    continue;
                }

                String key = cleaned.substring(0, eqIndex).trim().toLowerCase(Locale.ROOT);
                if (!"species".equals(key)) {
                    continue;
                }

                String value = stripWrappingQuotes(cleaned.substring(eqIndex + 1)).trim();
                if (!value.isBlank()) {
                    return value;
                }
            }
        }
        return "";
    }

    /**
     * Trims and removes one pair of matching double or single quotes, so "'eevee'" becomes
     * "eevee"; a lone or mismatched quote is kept.
     */
    private String stripWrappingQuotes(String token) {
        if (token == null || token.isBlank()) {
            return "";
        }

        String cleaned = token.trim();
        if (cleaned.length() >= 2) {
            if ((cleaned.startsWith("\"") && cleaned.endsWith("\"")) || (cleaned.startsWith("'") && cleaned.endsWith("'"))) {
                return cleaned.substring(1, cleaned.length() - 1).trim();
            }
        }

        return cleaned;
    }

    /**
     * Resolves a species token, trying first a full namespaced identifier, then several spellings
     * of the part after any colon.
     */
    private Species resolveSpeciesForPreview(String rawToken) {
        if (rawToken == null || rawToken.isBlank()) {
            return null;
        }

        String token = rawToken.toLowerCase(Locale.ROOT).trim();
        // Only tokens containing a colon are tried as identifiers.
        Species byIdentifier = tryResolveSpeciesByIdentifier(token);
        if (byIdentifier != null) {
            return byIdentifier;
        }

        // For "cobblemon:pikachu" the path part is "pikachu"; a token without a colon is used
        // whole.
        String pathPart = token.contains(":") ? token.substring(token.indexOf(':') + 1) : token;
        if (pathPart.isBlank()) {
            return null;
        }

        // Candidate spellings for "mr. mime" are "mr. mime", "mr._mime", "mr.mime", "mr. mime" and
        // "mr. mime"; the ones with spaces fail the path check below and are never looked up.
        String[] candidates = new String[] {
                pathPart,
                pathPart.replace(' ', '_'),
                pathPart.replace(" ", ""),
                pathPart.replace("-", ""),
                pathPart.replace("_", "")
        };

        // Candidates are tried in order and the first that resolves wins.
        for (String candidate : candidates) {
            if (!isValidSpeciesPath(candidate)) {
                continue;
            }
            Species species = tryResolveSpeciesByName(candidate);
            if (species != null) {
                return species;
            }
        }

        return null;
    }

    /**
     * Parse and lookup errors are swallowed so a malformed token only removes the preview.
     */
    private Species tryResolveSpeciesByIdentifier(String token) {
        if (token == null || token.isBlank() || !token.contains(":")) {
            return null;
        }

        try {
            ResourceLocation identifier = ResourceLocation.parse(token);
            return PokemonSpecies.INSTANCE.getByIdentifier(identifier);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Name lookups that throw are treated as no match.
     */
    private Species tryResolveSpeciesByName(String token) {
        if (token == null || token.isBlank()) {
            return null;
        }

        try {
            return PokemonSpecies.INSTANCE.getByName(token);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private boolean isValidSpeciesPath(String token) {
        // Accepts lowercase letters, digits, slash, dot, underscore and hyphen only.
        return token != null && token.matches("[a-z0-9/._-]+");
    }

    /**
     * Runs a configured command as the player with permission level 4 and suppressed output, after
     * replacing %player% with the player's name and %clone% with the clone's battle name. Failures
     * are logged, not thrown.
     */
    private void executeDialogueCommand(ServerPlayer player, String rawCommand) {
        if (rawCommand == null || rawCommand.isBlank() || player.server == null) {
            return;
        }

        // A leading slash is removed because performPrefixedCommand is given the bare command.
        String command = rawCommand.trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        command = command.replace("%player%", player.getGameProfile().getName());
        command = command.replace("%clone%", getBattleName());

        if (command.isBlank()) {
            return;
        }

        try {
            // The source is the server's own, with the player as entity and position, so selectors
            // and relative coordinates refer to the player.
            CommandSourceStack source = player.server.createCommandSourceStack()
                .withEntity(player)
                .withPosition(player.position())
                .withPermission(4)
                .withSuppressedOutput();
            player.server.getCommands().performPrefixedCommand(source, command);
        } catch (Exception e) {
            CobblemonSecretBaseTrainer.LOGGER.error(
                "Failed to execute dialogue command '{}' for {}",
                command,
                player.getGameProfile().getName(),
                e
            );
        }
    }

    /**
     * Runs the win command for the winner; in one-per-player mode a winner already recorded is
     * skipped, and a winner is recorded after the command has run.
     */
    private void executeRewardWinCommand(ServerPlayer winner) {
        if (winner == null || rewardWinCommand == null || rewardWinCommand.isBlank()) {
            return;
        }

        if (!rewardWinCommandOnePerPlayer) {
            executeDialogueCommand(winner, rewardWinCommand);
            return;
        }

        UUID winnerId = winner.getUUID();
        if (winnerId == null || rewardWinCommandAwardedPlayers.contains(winnerId)) {
            return;
        }

        // executeDialogueCommand catches its own failures, so a winner is recorded even when the
        // command fails.
        executeDialogueCommand(winner, rewardWinCommand);
        rewardWinCommandAwardedPlayers.add(winnerId);
    }

    /**
     * The loss command has no one-per-player rule and runs on every loss.
     */
    private void executeRewardLossCommand(ServerPlayer loser) {
        if (loser == null || rewardLossCommand == null || rewardLossCommand.isBlank()) {
            return;
        }

        executeDialogueCommand(loser, rewardLossCommand);
    }
    
    /**
     * Public entry points never tag a battle as line-of-sight.
     */
    public void startBattle(ServerPlayer challenger, String formatName) {
        startBattle(challenger, formatName, false, false);
    }

    /**
     * Skips the link requirement check, which is otherwise applied to every non-owner challenger.
     */
    public void startBattleIgnoringLinkRequirements(ServerPlayer challenger, String formatName) {
        startBattle(challenger, formatName, false, true);
    }

    private void startBattle(ServerPlayer challenger, String formatName, boolean useLineOfSightContext) {
        startBattle(challenger, formatName, useLineOfSightContext, false);
    }

    /**
     * Runs the challenge checks in order and stops at the first failure with a chat message: link
     * requirements, random team selection, existing battles, cooldown, rewards, party size, level,
     * monotype, legendaries, Little League and held items. It then starts the RCT battle and
     * registers it.
     */
    private void startBattle(ServerPlayer challenger, String formatName, boolean useLineOfSightContext, boolean bypassLinkRequirements) {
        // The owner is exempt from link requirements and may fight with an empty saved-team pool.
        UUID ownerUUID = getOwnerUUID();
        boolean ownerChallenging = ownerUUID != null && ownerUUID.equals(challenger.getUUID());

        if (!ownerChallenging && !bypassLinkRequirements && !canPlayerStartLinkedBattle(challenger, true)) {
            return;
        }

        // Reads the synced flag, since randomSavedTeamsOnChallenge is not used here.
        if (isRandomSavedTeamsOnChallenge()) {
            // Non-owners need at least one saved team when random teams are on; the owner falls
            // back to the current team.
            if (savedTeamPoolJson.isEmpty() && !ownerChallenging) {
                challenger.sendSystemMessage(Component.literal("§cNo saved teams are synced for this clone yet."));
                return;
            }

            if (!savedTeamPoolJson.isEmpty()) {
                // Replaces clonedTeam and rebuilds the trainer with the chosen saved team; the
                // clone keeps that team after the battle.
                loadRandomSavedTeamForBattle(challenger.level().registryAccess());
            }
        }

        // Checked after random loading, since a saved team may have just filled an empty team.
        if (trainer == null || clonedTeam.isEmpty()) {
            challenger.sendSystemMessage(Component.literal("Battle Clone has no Pokemon!"));
            return;
        }
        
        // A challenger already in any Cobblemon battle is refused.
        PokemonBattle existingBattle = Cobblemon.INSTANCE.getBattleRegistry().getBattleByParticipatingPlayer(challenger);
        if (existingBattle != null) {
            challenger.sendSystemMessage(Component.literal("§cYou are already in a battle!"));
            return;
        }
        
        // The clone fights one challenger at a time; an id that the registry no longer knows is
        // stale and is cleared so the clone is free again.
        if (currentBattleId != null) {
            PokemonBattle cloneBattle = Cobblemon.INSTANCE.getBattleRegistry().getBattle(currentBattleId);
            if (cloneBattle != null) {
                challenger.sendSystemMessage(Component.literal("§cThis Battle Clone is already in a battle!"));
                return;
            } else {
                clearCurrentBattle();
            }
        }
        
        // Cooldowns apply only while the cooldown setting is above zero.
        if (battleCooldownMinutes > 0) {
            UUID challengerUUID = challenger.getUUID();
            Long cooldownEnd = battleCooldowns.get(challengerUUID);
            
            if (cooldownEnd != null && System.currentTimeMillis() < cooldownEnd) {
                long remainingMs = cooldownEnd - System.currentTimeMillis();
                // The remaining time is rounded up to at least one minute: 90,000 ms gives 1 + 1 =
                // 2, and 30,000 ms gives 0 + 1 = 1.
                long remainingMinutes = (remainingMs / 60000) + 1;
                challenger.sendSystemMessage(Component.literal("§cYou must wait " + remainingMinutes + " minute(s) before battling this clone again!"));
                return;
            }
        }
        
        // Only the reward inventory counts here; the separate reward item and the reward commands
        // do not satisfy this rule.
        if (requireRewards && !hasAnyRewards()) {
            challenger.sendSystemMessage(Component.literal("§cNo rewards available! The clone owner needs to add rewards before battles can begin."));
            return;
        }
        
        // Only the challenger's non-fainted party Pokémon count toward every rule below.
        PlayerPartyStore challengerParty = Cobblemon.INSTANCE.getStorage().getParty(challenger);
        List<Pokemon> validTeam = new ArrayList<>();
        
        for (int i = 0; i < challengerParty.size(); i++) {
            Pokemon pokemon = challengerParty.get(i);
            if (pokemon != null && !pokemon.isFainted()) {
                validTeam.add(pokemon);
            }
        }
        
        // Doubles needs 2 usable Pokémon and triples 3; any other format name needs 1.
        int minRequired = 1; // Default for GEN_9_SINGLES
        switch (formatName.toUpperCase()) {
            case "GEN_9_SINGLES":
                minRequired = 1;
                break;
            case "GEN_9_DOUBLES":
                minRequired = 2;
                break;
            case "GEN_9_TRIPLES":
                minRequired = 3;
                break;
        }
        
        // The display names mirror the switch above, with unknown formats shown as a single
        // battle.
        if (validTeam.size() < minRequired) {
            String formatDisplayName = switch (formatName.toUpperCase()) {
                case "GEN_9_SINGLES" -> "Single Battle";
                case "GEN_9_DOUBLES" -> "Double Battle";
                case "GEN_9_TRIPLES" -> "Triple Battle";
                default -> "Single Battle";
            };
            
            challenger.sendSystemMessage(Component.literal("§cYou need at least " + minRequired + " Pokémon for a " + formatDisplayName + "!"));
            challenger.sendSystemMessage(Component.literal("§eYou currently have " + validTeam.size() + " valid Pokémon."));
            return;
        }
        
        // The cap is the lower of the configured limit and the clone's own team size, so a
        // three-Pokémon clone with limit 6 allows at most three.
        if (teamSizeEnabled && teamSizeLimit > 0) {
            int maxAllowed = Math.min(teamSizeLimit, teamSize);
            
            if (validTeam.size() > maxAllowed) {
                challenger.sendSystemMessage(Component.literal("§cYou can only use up to " + maxAllowed + " Pokémon to battle this clone!"));
                challenger.sendSystemMessage(Component.literal("§eYou currently have " + validTeam.size() + " valid Pokémon."));
                return;
            }
            
            if (validTeam.isEmpty()) {
                challenger.sendSystemMessage(Component.literal("§cYou need at least 1 Pokémon to battle!"));
                return;
            }
        }
        
        // Every usable Pokémon is checked, so the message lists all that are too high rather than
        // just the first.
        if (levelLimitEnabled) {
            List<String> invalidPokemon = new ArrayList<>();
            for (Pokemon pokemon : validTeam) {
                if (pokemon.getLevel() > levelLimit) {
                    invalidPokemon.add(pokemon.getSpecies().getName() + " (Lv. " + pokemon.getLevel() + ")");
                }
            }
            if (!invalidPokemon.isEmpty()) {
                challenger.sendSystemMessage(Component.literal("§cAll Pokémon must be Level " + levelLimit + " or below!"));
                challenger.sendSystemMessage(Component.literal("§7Too high: " + String.join(", ", invalidPokemon)));
                return;
            }
        }
        
        // The team passes when at least one type is shared by all usable Pokémon, counting both
        // primary and secondary types.
        if (monotype) {
            // The types that every Pokémon so far has, either as its primary or its secondary type.
            Set<String> sharedTypes = null;
            boolean isMonotype = true;
            
            // With Fire/Flying then Fire the shared set is {Fire}; adding a Water Pokémon empties
            // it and the check stops early.
            for (Pokemon pokemon : validTeam) {
                Set<String> types = new HashSet<>();
                types.add(pokemon.getPrimaryType().getName());
                if (pokemon.getSecondaryType() != null) {
                    types.add(pokemon.getSecondaryType().getName());
                }
                if (sharedTypes == null) {
                    sharedTypes = types;
                } else {
                    sharedTypes.retainAll(types);
                }
                if (sharedTypes.isEmpty()) {
                    isMonotype = false;
                    break;
                }
            }
            
            if (!isMonotype) {
                challenger.sendSystemMessage(Component.literal("§cThis battle requires a monotype team!"));
                challenger.sendSystemMessage(Component.literal("§eAll your Pokémon must share at least one type."));
                return;
            }
        }
        
        // The first legendary found is named and the battle is refused.
        if (noLegendary) {
            for (Pokemon pokemon : validTeam) {
                if (pokemon.isLegendary()) {
                    challenger.sendSystemMessage(Component.literal("§cThis battle does not allow Legendary Pokémon!"));
                    challenger.sendSystemMessage(Component.literal("§e" + pokemon.getSpecies().getName() + " is not allowed."));
                    return;
                }
            }
        }
        
        // Little League is a label match on battleFormatCustom; every usable Pokémon's form must
        // list at least one evolution.
        if ("Little League".equals(battleFormatCustom)) {
            for (Pokemon pokemon : validTeam) {
                Set<Evolution> evolutions = pokemon.getForm().getEvolutions();
                if (evolutions.isEmpty()) {
                    challenger.sendSystemMessage(Component.literal("§cLittle League requires Pokémon that can evolve!"));
                    challenger.sendSystemMessage(Component.literal("§e" + pokemon.getSpecies().getName() + " cannot evolve."));
                    return;
                }
            }
        }
        
        // Any usable Pokémon holding a non-empty item is named with its item and blocks the
        // battle.
        if (noHeldItems) {
            for (Pokemon pokemon : validTeam) {
                if (pokemon.heldItem() != null && !pokemon.heldItem().isEmpty()) {
                    challenger.sendSystemMessage(Component.literal("§cThis battle does not allow held items!"));
                    challenger.sendSystemMessage(Component.literal("§e" + pokemon.getSpecies().getName() + " is holding " + 
                        pokemon.heldItem().getDisplayName().getString()));
                    return;
                }
            }
        }
        
        // The RCT API instance is looked up under this mod's id.
        RCTApi rctApi = RCTApi.getInstance("cobblemon_secret_base_trainer");
        if (rctApi == null) {
            challenger.sendSystemMessage(Component.literal("RCT API not initialized!"));
            return;
        }
        

        // Unknown format names fall back to singles, matching the minimum size check above.
        BattleFormat rctFormat = switch (formatName.toUpperCase()) {
            case "GEN_9_SINGLES" -> BattleFormat.GEN_9_SINGLES;
            case "GEN_9_DOUBLES" -> BattleFormat.GEN_9_DOUBLES;
            case "GEN_9_TRIPLES" -> BattleFormat.GEN_9_TRIPLES;
            default -> BattleFormat.GEN_9_SINGLES;
        };
        
        com.cobblemon.mod.common.battles.BattleFormat cobblemonFormat = rctFormat.getCobblemonBattleFormat();
        
        // Forced level 0 means natural levels; a value from 1 to 100 produces a copy of the
        // Cobblemon format with that adjust level.
        int forcedLevel = getForcedBattleLevel();
        CobblemonSecretBaseTrainer.LOGGER.info("SECRET BASE TRAINER: Starting battle with forcedLevel={}", forcedLevel);
        // The copy keeps the mod, battle type, rule set and generation and changes only the adjust
        // level.
        if (forcedLevel > 0 && forcedLevel <= 100) {
            cobblemonFormat = cobblemonFormat.copy(
                cobblemonFormat.getMod(),
                cobblemonFormat.getBattleType(),
                cobblemonFormat.getRuleSet(),
                cobblemonFormat.getGen(),
                forcedLevel
            );
            CobblemonSecretBaseTrainer.LOGGER.info("SECRET BASE TRAINER: Created custom format with adjustLevel={}, actual value in format: {}", 
                forcedLevel, cobblemonFormat.getAdjustLevel());
        } else {
            CobblemonSecretBaseTrainer.LOGGER.info("SECRET BASE TRAINER: Using default format (no level adjustment)");
        }
        
        // With noBagItems the item use limit is 0, otherwise -1; level adjustment for both sides
        // is switched on by any forced level above 0, and players are not healed by the rules.
        BattleRules battleRules = new BattleRules.Builder()
            .withMaxItemUses(noBagItems ? 0 : -1)
            .withAdjustPlayerLevels(forcedLevel > 0)
            .withAdjustNPCLevels(forcedLevel > 0)
            .withHealPlayers(false)
            .build();
        
        TrainerPlayer playerTrainer = new TrainerPlayer(challenger);
        
        // The supplier passed below needs an effectively final reference.
        com.cobblemon.mod.common.battles.BattleFormat finalFormat = cobblemonFormat;
        
        // The challenger is the only player side and the clone's TrainerNPC the only NPC side; a
        // null id means the manager did not start the battle.
        UUID battleId = rctApi.getBattleManager().startBattle(
            java.util.List.of(playerTrainer), 
            java.util.List.of(trainer), 
            () -> finalFormat, 
            battleRules
        );
        
        if (battleId != null) {
            // Stored so later challenges and the line-of-sight scan see the clone as busy.
            currentBattleId = battleId;
            // The global registries map the battle id back to this clone and its difficulty,
            // gimmick rules and slot restrictions for handlers elsewhere in the mod.
            CobblemonSecretBaseTrainer.registerBattleCloneForBattle(battleId, this);
            // Kept per battle so onChallengerWin knows which victory dialogue to schedule.
            battleLineOfSightContextByBattleId.put(battleId, useLineOfSightContext);
            CobblemonSecretBaseTrainer.registerBattleDifficulty(battleId, aiDifficulty);
            CobblemonSecretBaseTrainer.registerBattleNoTera(battleId, noTera);
            CobblemonSecretBaseTrainer.registerBattleNoDynamax(battleId, noDynamax);
            // Gimmick slot rules are passed as a UUID-to-slot map of the clone's party, so they
            // can be checked per Pokémon.
            CobblemonSecretBaseTrainer.registerBattleGimmickSlotRestrictions(
                    battleId,
                    buildClonePokemonSlotMap(),
                    teraSlotRestrictionEnabled,
                    allowedTeraSlots,
                    dynamaxSlotRestrictionEnabled,
                    allowedDynamaxSlots
            );
            
            // Music is read from synced data; an empty value sends nothing.
            String music = getBattleMusic();
            if (music != null && !music.isEmpty()) {
                String resolvedMusic = music;

                // Only values with a namespace are resolved; the namespace and path are split at
                // the first colon.
                if (music.contains(":")) {
                    String[] parts = music.split(":", 2);
                    String namespace = parts[0];
                    String soundPath = parts[1];

                    // A path under "music/" in this mod's namespace is looked up in the configured
                    // music folder so the client receives the file name that matches that sound
                    // path.
                    if ("cobblemon_secret_base_trainer".equals(namespace) && soundPath.startsWith("music/")) {
                        Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
                        // Falls back to a path relative to the working directory when the config
                        // directory is unknown.
                        Path musicDir = configDir != null
                                ? configDir.resolve("cobblemon_secret_base_trainer").resolve("music")
                                : Path.of("config/cobblemon_secret_base_trainer/music");
                        MusicFileIndex index = new MusicFileIndex(musicDir);
                        // The index is rebuilt on every battle start, so files added at runtime
                        // are found.
                        index.rebuild();
                        for (MusicFileIndex.Entry entry : index.getEntries().values()) {
                            if (entry.soundPath().equals(soundPath)) {
                                resolvedMusic = entry.fileName();
                                break;
                            }
                        }
                    }
                }

                // If no indexed entry matches, the original value is registered and sent
                // unchanged.
                CobblemonSecretBaseTrainer.registerBattleMusic(battleId, resolvedMusic);

                // Enviar el mensaje al cliente para que se prepare la musica
                NetworkHelper.sendToClient(
                    challenger,
                    new BattleMusicPacket(battleId, resolvedMusic, false)
                );
                
                CobblemonSecretBaseTrainer.LOGGER.info("Sent battle music packet to client: {}", resolvedMusic);
            }
            
            // Reached only when the battle manager returned an id.
            challenger.sendSystemMessage(Component.literal("§aBattle started against " + getBattleName() + "!"));
        } else {
            challenger.sendSystemMessage(Component.literal("Failed to start battle!"));
        }
    }
    
    public UUID getOwnerUUID() {
        return entityData.get(OWNER_UUID).orElse(null);
    }
    
    public String getOwnerName() {
        return entityData.get(OWNER_NAME);
    }
    
    public void setBattleFormat(String format) {
        entityData.set(BATTLE_FORMAT, format);
    }
    
    public String getBattleFormat() {
        return entityData.get(BATTLE_FORMAT);
    }
    
    /**
     * Applies the owner's whole configuration in one call: link data is normalized first, each
     * setting is written to synced data and to its field, slot sets are trimmed to the current
     * team size, and the trainer is rebuilt so the new difficulty applies.
     */
    public void configure(
        BattleFormat format,
        boolean levelLimitEnabled,
        boolean noBagItems,
        boolean noHeldItems,
        boolean monotype,
        boolean noLegendary,
        String battleFormatCustom,
        int levelLimit,
        String aiDifficulty,
        boolean teamSizeEnabled,
        int teamSizeLimit,
        boolean requireRewards,
        String customName,
        String selectedSkin,
        int forcedBattleLevel,
        boolean noTera,
        boolean noDynamax,
        boolean teraSlotRestrictionEnabled,
        List<Integer> allowedTeraSlots,
        boolean dynamaxSlotRestrictionEnabled,
        List<Integer> allowedDynamaxSlots,
        boolean infiniteRewards,
        boolean randomSavedTeamsOnChallenge,
        String battleMusic,
        String linkId,
        List<String> requiredDefeatLinkIds,
        String requiredDefeatsLockedMessage,
        boolean lineOfSightBattleEnabled,
        int lineOfSightBattleRange
    ) {
        // Normalizing once up front means synced data and fields hold the same ids; the required
        // list is normalized against this clone's own link id.
        String normalizedLinkId = CloneLinkUtils.normalizeLinkId(linkId);
        List<String> normalizedRequiredIds = CloneLinkUtils.normalizeRequiredDefeatIds(requiredDefeatLinkIds, normalizedLinkId);
        String sanitizedLockedMessage = CloneLinkUtils.sanitizeLockMessage(requiredDefeatsLockedMessage);

        // The enum name, such as GEN_9_DOUBLES, is what startBattle later matches on.
        entityData.set(BATTLE_FORMAT, format.name());
        entityData.set(LEVEL_LIMIT_ENABLED, levelLimitEnabled);
        entityData.set(NO_BAG_ITEMS, noBagItems);
        entityData.set(NO_HELD_ITEMS, noHeldItems);
        entityData.set(MONOTYPE, monotype);
        entityData.set(NO_LEGENDARY, noLegendary);
        entityData.set(BATTLE_FORMAT_CUSTOM, battleFormatCustom);
        entityData.set(LEVEL_LIMIT, levelLimit);
        entityData.set(AI_DIFFICULTY, aiDifficulty);
        entityData.set(TEAM_SIZE_ENABLED, teamSizeEnabled);
        entityData.set(TEAM_SIZE_LIMIT, teamSizeLimit);
        entityData.set(REQUIRE_REWARDS, requireRewards);
        // Custom name, skin and forced level live only in synced data, so getBattleName and the
        // NBT writer read them from there.
        entityData.set(CUSTOM_NAME, customName == null ? "" : customName);
        entityData.set(SELECTED_SKIN, selectedSkin == null ? "" : selectedSkin);
        entityData.set(FORCED_BATTLE_LEVEL, forcedBattleLevel);
        entityData.set(NO_TERA, noTera);
        entityData.set(NO_DYNAMAX, noDynamax);
        entityData.set(TERA_SLOT_RESTRICTION_ENABLED, teraSlotRestrictionEnabled);
        entityData.set(DYNAMAX_SLOT_RESTRICTION_ENABLED, dynamaxSlotRestrictionEnabled);
        entityData.set(INFINITE_REWARDS, infiniteRewards);
        entityData.set(RANDOM_SAVED_TEAMS_ON_CHALLENGE, randomSavedTeamsOnChallenge);
        entityData.set(BATTLE_MUSIC, battleMusic == null ? "" : battleMusic);
        entityData.set(LINK_ID, normalizedLinkId);
        // Required ids are joined with a control character for syncing, and
        // getRequiredDefeatLinkIds splits on the same character.
        entityData.set(REQUIRED_DEFEAT_LINK_IDS, String.join("\u001F", normalizedRequiredIds));
        entityData.set(REQUIRED_DEFEATS_LOCKED_MESSAGE, sanitizedLockedMessage);
        entityData.set(LINE_OF_SIGHT_BATTLE_ENABLED, lineOfSightBattleEnabled);
        // Range is clamped to 1 to 32 blocks in both places; 50 becomes 32 and 0 becomes 1.
        entityData.set(LINE_OF_SIGHT_BATTLE_RANGE, Math.max(1, Math.min(32, lineOfSightBattleRange)));
        // Marks the clone as ready, which lets other players start dialogue or battle.
        entityData.set(CONFIGURED, true); // Marcar como configurado
        
        this.levelLimitEnabled = levelLimitEnabled;
        this.noBagItems = noBagItems;
        this.noHeldItems = noHeldItems;
        this.monotype = monotype;
        this.noLegendary = noLegendary;
        this.battleFormatCustom = battleFormatCustom;
        this.levelLimit = levelLimit;
        this.aiDifficulty = aiDifficulty;
        this.teamSizeEnabled = teamSizeEnabled;
        this.teamSizeLimit = teamSizeLimit;
        this.requireRewards = requireRewards;
        this.noTera = noTera;
        this.noDynamax = noDynamax;
        this.teraSlotRestrictionEnabled = teraSlotRestrictionEnabled;
        this.dynamaxSlotRestrictionEnabled = dynamaxSlotRestrictionEnabled;
        // Slot lists from the screen are bounded by the clone's current teamSize, and the synced
        // strings are rewritten from the trimmed sets.
        this.allowedTeraSlots.clear();
        this.allowedTeraSlots.addAll(sanitizeSlotSet(allowedTeraSlots, teamSize));
        this.allowedDynamaxSlots.clear();
        this.allowedDynamaxSlots.addAll(sanitizeSlotSet(allowedDynamaxSlots, teamSize));
        this.entityData.set(ALLOWED_TERA_SLOTS, encodeSlotSet(this.allowedTeraSlots));
        this.entityData.set(ALLOWED_DYNAMAX_SLOTS, encodeSlotSet(this.allowedDynamaxSlots));
        this.infiniteRewards = infiniteRewards;
        this.randomSavedTeamsOnChallenge = randomSavedTeamsOnChallenge;
        this.battleMusic = battleMusic == null ? "" : battleMusic;
        this.linkId = normalizedLinkId;
        this.requiredDefeatLinkIds.clear();
        this.requiredDefeatLinkIds.addAll(normalizedRequiredIds);
        this.requiredDefeatsLockedMessage = sanitizedLockedMessage;
        this.lineOfSightBattleEnabled = lineOfSightBattleEnabled;
        this.lineOfSightBattleRange = Math.max(1, Math.min(32, lineOfSightBattleRange));
        
        // The label is rebuilt after CUSTOM_NAME has been written above.
        updateDisplayName(format);

        updateDisplayName(format);
        
        // Rebuilds the TrainerNPC with the new AI difficulty and re-registers the clone under its
        // possibly changed battle name.
        createTrainer();

        // Saves the chunk and pushes the new configuration to the config file manager.
        markPersistentDataDirty();
    }
    
    /**
     * Same rule as refreshDisplayNameFromOwnerAndCustomName: a non-blank custom name, else the
     * owner's name with "'s Battle Clone".
     */
    private void updateDisplayName(BattleFormat format) {
        String customName = entityData.get(CUSTOM_NAME);
        if (customName != null && !customName.isBlank()) {
            entityData.set(DISPLAY_NAME, customName);
        } else {
            entityData.set(DISPLAY_NAME, getOwnerName() + "'s Battle Clone");
        }
    }
    
    /**
     * Returns the display name that appears above the entity in-game
     */
    public String getCloneDisplayName() {
        return entityData.get(DISPLAY_NAME);
    }
    
    /**
     * Returns the Battle Clone name.
     * If a custom name exists, use it; otherwise use Owner's Battle Clone.
     */
    public String getBattleName() {
        // Used as the trainer name, the registry key, the %clone% placeholder and in chat
        // messages.
        String customName = entityData.get(CUSTOM_NAME);
        if (customName != null && !customName.isBlank()) {
            return customName;
        }
        return this.getOwnerName() + "'s Battle Clone";
    }
    
    /**
     * Returns the custom name configured by the owner
     */
    public String getCloneCustomName() {
        return entityData.get(CUSTOM_NAME);
    }
    

    /**
     * Does not change DISPLAY_NAME by itself; the label follows on the next configure or
     * configuration load.
     */
    public void setCloneCustomName(String name) {
        entityData.set(CUSTOM_NAME, name != null ? name : "");
        markPersistentDataDirty();
    }

    public String getLinkId() {
        return entityData.get(LINK_ID);
    }

    /**
     * Returns the required ids from the server list when it has any; otherwise, as on the client,
     * it parses the synced string, normalizes each part, drops blanks and duplicates and keeps the
     * first order.
     */
    public List<String> getRequiredDefeatLinkIds() {
        if (!requiredDefeatLinkIds.isEmpty()) {
            return List.copyOf(requiredDefeatLinkIds);
        }

        String encoded = entityData.get(REQUIRED_DEFEAT_LINK_IDS);
        if (encoded == null || encoded.isBlank()) {
            return List.of();
        }

        List<String> parsed = new ArrayList<>();
        for (String part : encoded.split("\u001F")) {
            String normalized = CloneLinkUtils.normalizeLinkId(part);
            if (!normalized.isBlank()) {
                parsed.add(normalized);
            }
        }
        // LinkedHashSet removes duplicates while keeping the first occurrence's position, and the
        // result is unmodifiable.
        return List.copyOf(new LinkedHashSet<>(parsed));
    }

    public String getRequiredDefeatsLockedMessage() {
        return entityData.get(REQUIRED_DEFEATS_LOCKED_MESSAGE);
    }
    
    /**
     * Gets the selected skin name.
     */
    public String getSelectedSkin() {
        return entityData.get(SELECTED_SKIN);
    }
    
    /**
     * Sets the selected skin name.
     */
    public void setSelectedSkin(String skinName) {
        entityData.set(SELECTED_SKIN, skinName != null ? skinName : "");
        markPersistentDataDirty();
    }
    
    /**
     * A clone becomes configured through configure or through loading a tag whose Configured value
     * is true.
     */
    public boolean isConfigured() {
        return entityData.get(CONFIGURED);
    }
    
    public boolean isLevelLimitEnabled() {
        return entityData.get(LEVEL_LIMIT_ENABLED);
    }
    
    public boolean isNoBagItems() {
        return entityData.get(NO_BAG_ITEMS);
    }
    
    public boolean isNoHeldItems() {
        return entityData.get(NO_HELD_ITEMS);
    }
    
    public boolean isMonotype() {
        return entityData.get(MONOTYPE);
    }
    
    public boolean isNoLegendary() {
        return entityData.get(NO_LEGENDARY);
    }
    
    public String getBattleFormatCustom() {
        return entityData.get(BATTLE_FORMAT_CUSTOM);
    }
    
    public int getLevelLimit() {
        return entityData.get(LEVEL_LIMIT);
    }
    
    public String getAIDifficulty() {
        return entityData.get(AI_DIFFICULTY);
    }
    
    public int getWins() {
        return entityData.get(WINS);
    }
    
    public int getLosses() {
        return entityData.get(LOSSES);
    }

    public int getForcedBattleLevel() {
        return entityData.get(FORCED_BATTLE_LEVEL);
    }

    public boolean isNoTera() {
        return entityData.get(NO_TERA);
    }

    public boolean isNoDynamax() {
        return entityData.get(NO_DYNAMAX);
    }

    public boolean isTeraSlotRestrictionEnabled() {
        return entityData.get(TERA_SLOT_RESTRICTION_ENABLED);
    }

    public boolean isDynamaxSlotRestrictionEnabled() {
        return entityData.get(DYNAMAX_SLOT_RESTRICTION_ENABLED);
    }

    /**
     * Clients decode the synced string; the server returns a copy of its own set so callers cannot
     * change it.
     */
    public java.util.Set<Integer> getAllowedTeraSlots() {
        if (level() != null && level().isClientSide) {
            return decodeSlotSet(entityData.get(ALLOWED_TERA_SLOTS));
        }
        return new java.util.HashSet<>(allowedTeraSlots);
    }

    public java.util.Set<Integer> getAllowedDynamaxSlots() {
        if (level() != null && level().isClientSide) {
            return decodeSlotSet(entityData.get(ALLOWED_DYNAMAX_SLOTS));
        }
        return new java.util.HashSet<>(allowedDynamaxSlots);
    }

    public boolean isInfiniteRewards() {
        return entityData.get(INFINITE_REWARDS);
    }

    public boolean isRandomSavedTeamsOnChallenge() {
        return entityData.get(RANDOM_SAVED_TEAMS_ON_CHALLENGE);
    }

    /**
     * On the server the cached names are reused once filled; on the client, the synced names are
     * the only source, so the list is rebuilt on each call.
     */
    public List<String> getRandomSavedTeamPoolNames() {
        // The client has only the synced names, so it reads them again each time.
        if (savedTeamPoolNames.isEmpty() || level().isClientSide()) {
            savedTeamPoolNames.clear();
            String encodedNames = entityData.get(RANDOM_SAVED_TEAM_POOL_NAMES);
            if (encodedNames != null && !encodedNames.isBlank()) {
                // Names are joined with a control character; blank parts are skipped.
                String[] split = encodedNames.split("\u001F");
                for (String name : split) {
                    if (!name.isBlank()) {
                        savedTeamPoolNames.add(name);
                    }
                }
            }
        }
        return new ArrayList<>(savedTeamPoolNames);
    }

    public String getBattleMusic() {
        return entityData.get(BATTLE_MUSIC);
    }

    public String getRewardWinCommand() {
        return entityData.get(REWARD_WIN_COMMAND);
    }

    public String getRewardLossCommand() {
        return entityData.get(REWARD_LOSS_COMMAND);
    }

    /**
     * Like the getters below it, the client reads the synced entry and the server reads its own
     * field.
     */
    public boolean isRewardWinCommandOnePerPlayer() {
        if (level() != null && level().isClientSide) {
            return entityData.get(REWARD_WIN_COMMAND_ONE_PER_PLAYER);
        }
        return rewardWinCommandOnePerPlayer;
    }

    public List<CloneDialogueEntry> getDialogueEntries() {
        if (level() != null && level().isClientSide) {
            // Clients parse the synced JSON on each call; the server returns a copy of its list.
            return CloneDialogueUtils.fromJson(entityData.get(DIALOGUE_CONFIG_JSON));
        }
        return new ArrayList<>(dialogueEntries);
    }

    public List<CloneDialogueEntry> getLineOfSightDialogueEntries() {
        if (level() != null && level().isClientSide) {
            return CloneDialogueUtils.fromJson(entityData.get(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON));
        }
        return new ArrayList<>(lineOfSightDialogueEntries);
    }

    public boolean isStartBattleAfterDialogue() {
        if (level() != null && level().isClientSide) {
            return entityData.get(START_BATTLE_AFTER_DIALOGUE);
        }
        return startBattleAfterDialogue;
    }

    public boolean isVictoryDialogueOnWin() {
        if (level() != null && level().isClientSide) {
            return entityData.get(VICTORY_DIALOGUE_ON_WIN);
        }
        return victoryDialogueOnWin;
    }

    public int getVictoryDialogueStartLine() {
        if (level() != null && level().isClientSide) {
            // The client value is kept at least 1 even if the synced number is lower.
            return Math.max(1, entityData.get(VICTORY_DIALOGUE_START_LINE));
        }
        return victoryDialogueStartLine;
    }

    /**
     * Clamps a one-based line to 1..max(1, maxLine): 7 with three lines gives 3, 0 gives 1, and
     * any value with an empty list gives 1.
     */
    private int clampVictoryDialogueStartLine(int requestedLine, int maxLine) {
        int clampedMax = Math.max(1, maxLine);
        return Math.max(1, Math.min(clampedMax, requestedLine));
    }

    public boolean isLineOfSightVictoryDialogueOnWin() {
        if (level() != null && level().isClientSide) {
            return entityData.get(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN);
        }
        return lineOfSightVictoryDialogueOnWin;
    }

    public int getLineOfSightVictoryDialogueStartLine() {
        if (level() != null && level().isClientSide) {
            return Math.max(1, entityData.get(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE));
        }
        return lineOfSightVictoryDialogueStartLine;
    }

    /**
     * Clamps against the current interaction list, so entries must be set before this is called,
     * as setDialogueConfiguration does.
     */
    public void setVictoryDialogueConfiguration(boolean victoryDialogueOnWin, int victoryDialogueStartLine) {
        this.victoryDialogueOnWin = victoryDialogueOnWin;
        this.victoryDialogueStartLine = clampVictoryDialogueStartLine(victoryDialogueStartLine, this.dialogueEntries.size());

        this.entityData.set(VICTORY_DIALOGUE_ON_WIN, this.victoryDialogueOnWin);
        this.entityData.set(VICTORY_DIALOGUE_START_LINE, this.victoryDialogueStartLine);
        markPersistentDataDirty();
    }

    /**
     * The line-of-sight start line is clamped against the line-of-sight list.
     */
    public void setLineOfSightVictoryDialogueConfiguration(boolean lineOfSightVictoryDialogueOnWin, int lineOfSightVictoryDialogueStartLine) {
        this.lineOfSightVictoryDialogueOnWin = lineOfSightVictoryDialogueOnWin;
        this.lineOfSightVictoryDialogueStartLine = clampVictoryDialogueStartLine(lineOfSightVictoryDialogueStartLine, this.lineOfSightDialogueEntries.size());

        this.entityData.set(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN, this.lineOfSightVictoryDialogueOnWin);
        this.entityData.set(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE, this.lineOfSightVictoryDialogueStartLine);
        markPersistentDataDirty();
    }

    public void setDialogueConfiguration(List<CloneDialogueEntry> entries, boolean startBattleAfterDialogue) {
        // Keeps the current victory dialogue settings while replacing the entries.
        setDialogueConfiguration(entries, startBattleAfterDialogue, this.victoryDialogueOnWin, this.victoryDialogueStartLine);
    }

    /**
     * Replaces the interaction dialogue, ending every open dialogue and pending victory dialogue
     * for all players, then applies the victory settings against the new size and drops seen
     * history for entries that no longer exist.
     */
    public void setDialogueConfiguration(List<CloneDialogueEntry> entries, boolean startBattleAfterDialogue, boolean victoryDialogueOnWin, int victoryDialogueStartLine) {
        // Entries are sanitized once, and the same list is both kept and serialized for clients.
        List<CloneDialogueEntry> sanitized = CloneDialogueUtils.sanitize(entries);
        dialogueEntries.clear();
        dialogueEntries.addAll(sanitized);
        // Open dialogues refer to step indexes of the old list, so they are all discarded.
        activeDialogueSteps.clear();
        activeLineOfSightDialoguePlayers.clear();
        forceBattleAfterDialoguePlayers.clear();
        suppressConfiguredBattleAfterDialoguePlayers.clear();
        ignoreOncePerPlayerDialoguePlayers.clear();
        pendingVictoryDialogueTicks.clear();
        pendingVictoryDialogueLineOfSight.clear();

        this.startBattleAfterDialogue = startBattleAfterDialogue;
        // Runs after the entries are replaced so the start line is clamped to the new entry count.
        setVictoryDialogueConfiguration(victoryDialogueOnWin, victoryDialogueStartLine);
        pruneOncePerPlayerDialogueSeenKeys();

        this.entityData.set(START_BATTLE_AFTER_DIALOGUE, startBattleAfterDialogue);
        // Clients read the dialogue from this JSON copy.
        this.entityData.set(DIALOGUE_CONFIG_JSON, CloneDialogueUtils.toJson(sanitized));
        markPersistentDataDirty();
    }

    /**
     * Replaces the line-of-sight dialogue with the same reset steps, without changing the victory
     * start lines.
     */
    public void setLineOfSightDialogueConfiguration(List<CloneDialogueEntry> entries) {
        List<CloneDialogueEntry> sanitized = CloneDialogueUtils.sanitize(entries);
        lineOfSightDialogueEntries.clear();
        lineOfSightDialogueEntries.addAll(sanitized);
        activeDialogueSteps.clear();
        activeLineOfSightDialoguePlayers.clear();
        forceBattleAfterDialoguePlayers.clear();
        suppressConfiguredBattleAfterDialoguePlayers.clear();
        ignoreOncePerPlayerDialoguePlayers.clear();
        pendingVictoryDialogueTicks.clear();
        pendingVictoryDialogueLineOfSight.clear();
        pruneOncePerPlayerDialogueSeenKeys();

        this.entityData.set(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON, CloneDialogueUtils.toJson(sanitized));
        markPersistentDataDirty();
    }
    
    public java.util.UUID getCurrentBattleId() {
        return currentBattleId;
    }
    
    /**
     * Forgets the current battle and its line-of-sight flag and removes the battle-to-clone
     * registration.
     */
    public void clearCurrentBattle() {
        if (currentBattleId != null) {
            battleLineOfSightContextByBattleId.remove(currentBattleId);
            CobblemonSecretBaseTrainer.unregisterBattleCloneForBattle(currentBattleId);
        }
        currentBattleId = null;
    }
    
    /**
     * Asks the Cobblemon registry whether the stored battle still exists and clears the id when it
     * does not.
     */
    public boolean isInBattle() {
        if (currentBattleId == null) {
            return false;
        }
        
        PokemonBattle battle = Cobblemon.INSTANCE.getBattleRegistry().getBattle(currentBattleId);
        if (battle == null) {
            clearCurrentBattle();
            return false;
        }
        
        return true;
    }
    
    /**
     * Counts from the clone's side: a win for the clone is a loss for the challenger, which is why
     * onChallengerLose calls this.
     */
    public void incrementWins() {
        wins++;
        entityData.set(WINS, wins);
    }
    
    public void incrementLosses() {
        losses++;
        entityData.set(LOSSES, losses);
    }
    
    /**
     * Names are kept once each; repeated wins by the same name do not duplicate entries.
     */
    public void addDefeatedPlayer(String playerName) {
        if (!defeatedPlayers.contains(playerName)) {
            defeatedPlayers.add(playerName);
        }
    }

    /**
     * The UUID set has its own entry so line-of-sight can skip winners even if a name changes.
     */
    public void addDefeatedPlayer(UUID playerUuid, String playerName) {
        if (playerUuid != null) {
            defeatedPlayerUuids.add(playerUuid);
        }
        addDefeatedPlayer(playerName);
    }

    public boolean hasPlayerDefeatedClone(UUID playerUuid) {
        return playerUuid != null && defeatedPlayerUuids.contains(playerUuid);
    }
    
    public List<String> getDefeatedPlayers() {
        return new ArrayList<>(defeatedPlayers);
    }
    
    /**
     * A new list of the same Pokémon objects, not copies of them.
     */
    public List<Pokemon> getClonedTeam() {
        return new ArrayList<>(clonedTeam);
    }
    
    /**
     * Builds a basic team from summaries (species, level and nickname only).
     */
    @Deprecated
    public void loadTeamFromSummaries(List<TeamInfoPacket.PokemonSummary> summaries) {
        // Builds a reduced team from species, level and nickname only; unknown species or failing
        // entries are skipped and logged.
        clonedTeam.clear();
        teamSize = 0;
        
        for (TeamInfoPacket.PokemonSummary summary : summaries) {
            try {
                // Species names are lowercased before lookup.
                Species species = PokemonSpecies.INSTANCE.getByName(summary.species().toLowerCase());
                
                if (species != null) {
                    Pokemon pokemon = new Pokemon();
                    pokemon.setSpecies(species);
                    pokemon.setLevel(summary.level());
                    
                    if (summary.nickname() != null && !summary.nickname().isEmpty()) {
                        pokemon.setNickname(Component.literal(summary.nickname()));
                    }
                    
                    pokemon.heal();
                    clonedTeam.add(pokemon);
                    teamSize++;
                }
            } catch (Exception e) {
                CobblemonSecretBaseTrainer.LOGGER.error(
                    "Failed to load Pokemon from summary: " + summary.species(), e
                );
            }
        }
        
        // The trainer is rebuilt only for a non-empty result; an empty result leaves clonedTeam
        // empty, which startBattle treats as having no team.
        if (!clonedTeam.isEmpty()) {
            pruneGimmickSlotSelections();
            createTrainer();
        }
    }
    
    /**
     * Loads team from full Pokemon JSON data.
     */
    public void loadTeamFromJson(List<String> pokemonJsonList, RegistryAccess registryAccess) {
        // The public form also adds the team to the random saved-team pool.
        loadTeamFromJson(pokemonJsonList, registryAccess, true);
    }

    /**
     * Replaces the team with fully deserialized Pokémon, heals each, and rebuilds the trainer;
     * random battle picks pass false so they do not re-add themselves to the pool.
     */
    private void loadTeamFromJson(List<String> pokemonJsonList, RegistryAccess registryAccess, boolean addToRandomPool) {
        clonedTeam.clear();
        teamSize = 0;
        
        Gson gson = new Gson();
        for (String jsonStr : pokemonJsonList) {
            try {
                JsonObject jsonObj = gson.fromJson(jsonStr, JsonObject.class);
                // Each string must be a complete Pokémon JSON object; a failing entry is logged
                // and skipped, so the team may come out shorter than the input.
                Pokemon pokemon = Pokemon.Companion.loadFromJSON(registryAccess, jsonObj);
                
                if (pokemon != null) {
                    pokemon.heal();
                    clonedTeam.add(pokemon);
                    teamSize++;
                    CobblemonSecretBaseTrainer.LOGGER.debug("Loaded Pokemon from JSON: {} Lv.{}", 
                        pokemon.getSpecies().getName(), pokemon.getLevel());
                } else {
                    CobblemonSecretBaseTrainer.LOGGER.error("Failed to deserialize Pokemon from JSON");
                }
            } catch (Exception e) {
                CobblemonSecretBaseTrainer.LOGGER.error("Failed to load Pokemon from JSON", e);
            }
        }
        
        // Nothing else changes when no Pokémon loaded, so a bad payload only empties clonedTeam.
        if (!clonedTeam.isEmpty()) {
            pruneGimmickSlotSelections();
            createTrainer();
            CobblemonSecretBaseTrainer.LOGGER.info("Loaded team with {} Pokemon from full JSON data", teamSize);
            if (addToRandomPool) {
                addTeamToRandomPool(pokemonJsonList);
            }
        }
    }

    /**
     * Adds a team to the pool unless an identical list is already present, naming it by the pool
     * size before the add, and drops the oldest team when the pool passes 30.
     */
    private void addTeamToRandomPool(List<String> pokemonJsonList) {
        if (pokemonJsonList == null || pokemonJsonList.isEmpty()) {
            return;
        }

        List<String> normalized = new ArrayList<>(pokemonJsonList);
        // Duplicates are found by comparing the whole list of JSON strings in order.
        for (List<String> existing : savedTeamPoolJson) {
            if (existing.equals(normalized)) {
                return;
            }
        }

        savedTeamPoolJson.add(normalized);
        // The first team added to an empty pool is named "Loaded Team 0".
        savedTeamPoolNames.add("Loaded Team " + savedTeamPoolNames.size());
        // With 30 teams stored, a 31st drops index 0 so the pool stays at the cap.
        if (savedTeamPoolJson.size() > MAX_SAVED_TEAM_POOL) {
            savedTeamPoolJson.remove(0);
            if (!savedTeamPoolNames.isEmpty()) {
                savedTeamPoolNames.remove(0);
            }
        }
        // Clients see the pool through the synced names only.
        this.entityData.set(RANDOM_SAVED_TEAM_POOL_NAMES, String.join("\u001F", savedTeamPoolNames));
    }

    /**
     * Replaces the whole saved-team pool; each encoded team is a JSON array of Pokémon JSON
     * strings. Names are matched by index, falling back to "Team n", and decoding stops once 30
     * teams are kept.
     */
    public void replaceSavedTeamPoolFromEncoded(List<String> names, List<String> encodedTeamPool) {
        savedTeamPoolJson.clear();
        savedTeamPoolNames.clear();

        // A null or empty pool clears the names for clients too.
        if (encodedTeamPool == null || encodedTeamPool.isEmpty()) {
            this.entityData.set(RANDOM_SAVED_TEAM_POOL_NAMES, "");
            markPersistentDataDirty();
            return;
        }

        Gson gson = new Gson();
        for (int idx = 0; idx < encodedTeamPool.size(); idx++) {
            String encodedTeam = encodedTeamPool.get(idx);
            if (encodedTeam == null || encodedTeam.isBlank()) {
                continue;
            }

            try {
                // An entry that is not a JSON array throws and is logged and skipped.
                JsonArray jsonArray = JsonParser.parseString(encodedTeam).getAsJsonArray();
                List<String> teamJson = new ArrayList<>();
                for (JsonElement element : jsonArray) {
                    // Only primitive elements are taken, so nested objects inside the array are
                    // ignored.
                    if (element != null && element.isJsonPrimitive()) {
                        teamJson.add(element.getAsString());
                    }
                }

                if (!teamJson.isEmpty()) {
                    savedTeamPoolJson.add(teamJson);
                    // A team decoded at index 4 without a matching name is called "Team 5";
                    // because skipped entries still advance idx, names stay matched to their
                    // original positions.
                    String teamName = names != null && idx < names.size() ? names.get(idx) : "Team " + (idx + 1);
                    savedTeamPoolNames.add(teamName);
                }
            } catch (Exception e) {
                CobblemonSecretBaseTrainer.LOGGER.warn("Failed to decode saved team pool entry", e);
            }

            if (savedTeamPoolJson.size() >= MAX_SAVED_TEAM_POOL) {
                break;
            }
        }

        this.entityData.set(RANDOM_SAVED_TEAM_POOL_NAMES, String.join("\u001F", savedTeamPoolNames));
        markPersistentDataDirty();
    }

    /**
     * Picks one saved team at a random index and loads it as the clone's team without adding it
     * back to the pool.
     */
    private void loadRandomSavedTeamForBattle(RegistryAccess registryAccess) {
        if (savedTeamPoolJson.isEmpty()) {
            return;
        }

        int index = random.nextInt(savedTeamPoolJson.size());
        List<String> selected = savedTeamPoolJson.get(index);
        loadTeamFromJson(selected, registryAccess, false);
    }


    /**
     * The live container is returned, so changes made by callers affect the rewards directly.
     */
    public SimpleContainer getRewardInventory() {
        return rewardInventory;
    }
    

    /**
     * Slot 0 holds the guaranteed reward.
     */
    public ItemStack getGuaranteedReward() {
        return rewardInventory.getItem(0);
    }
    

    public boolean hasGuaranteedReward() {
        return !rewardInventory.getItem(0).isEmpty();
    }
    

    /**
     * Bonus rewards live in slots 1 to 9.
     */
    public boolean hasBonusRewards() {
        for (int i = 1; i < 10; i++) {
            if (!rewardInventory.getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gets a copy of the configured reward item.
     */
    public ItemStack getRewardItem() {
        // A copy, so callers cannot change the stored reward.
        return rewardItem.copy();
    }
    

    /**
     * Stores a copy so later changes to the caller's stack do not leak in.
     */
    public void setRewardItem(ItemStack item) {
        this.rewardItem = item != null ? item.copy() : ItemStack.EMPTY;
        markPersistentDataDirty();
    }
    
    /**
     * Checks if a reward item has been configured.
     */
    public boolean hasRewardItem() {
        return !rewardItem.isEmpty();
    }
    
    /**
     * Reads the synced value; startBattle and the cooldown methods use the field.
     */
    public int getBattleCooldownMinutes() {
        return entityData.get(BATTLE_COOLDOWN_MINUTES);
    }

    public boolean isLineOfSightBattleEnabled() {
        return entityData.get(LINE_OF_SIGHT_BATTLE_ENABLED);
    }

    public int getLineOfSightBattleRange() {
        return entityData.get(LINE_OF_SIGHT_BATTLE_RANGE);
    }
    
    public boolean isTeamSizeEnabled() {
        return entityData.get(TEAM_SIZE_ENABLED);
    }
    
    public int getTeamSizeLimit() {
        return entityData.get(TEAM_SIZE_LIMIT);
    }
    
    /**
     * The clone's own team size from its last load, not the configured limit.
     */
    public int getCloneTeamSize() {
        return teamSize;
    }
    
    public boolean isRequireRewards() {
        return entityData.get(REQUIRE_REWARDS);
    }
    
    /**
     * True when any of the ten reward slots holds an item.
     */
    public boolean hasAnyRewards() {
        if (!rewardInventory.getItem(0).isEmpty()) {
            return true;
        }
        
        for (int i = 1; i < 10; i++) {
            if (!rewardInventory.getItem(i).isEmpty()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Negative values become 0, which turns cooldowns off.
     */
    public void setBattleCooldownMinutes(int minutes) {
        this.battleCooldownMinutes = Math.max(0, minutes);
        entityData.set(BATTLE_COOLDOWN_MINUTES, this.battleCooldownMinutes);
        markPersistentDataDirty();
    }

    public void setLineOfSightBattleEnabled(boolean enabled) {
        this.lineOfSightBattleEnabled = enabled;
        entityData.set(LINE_OF_SIGHT_BATTLE_ENABLED, enabled);
        markPersistentDataDirty();
    }

    public void setLineOfSightBattleRange(int range) {
        // Out-of-range values are clamped, so 100 stores 32 and -5 stores 1.
        int clamped = Math.max(1, Math.min(32, range));
        this.lineOfSightBattleRange = clamped;
        entityData.set(LINE_OF_SIGHT_BATTLE_RANGE, clamped);
        markPersistentDataDirty();
    }

    /**
     * Sanitizes and stores the win command; if the text differs from before, the one-per-player
     * record is cleared so every player may receive the new command.
     */
    public void setRewardWinCommand(String command) {
        String sanitized = sanitizeRewardCommand(command);
        // Compared after sanitizing, so re-saving the same text with extra spaces keeps the
        // record.
        boolean changed = !sanitized.equals(rewardWinCommand);
        this.rewardWinCommand = sanitized;
        this.entityData.set(REWARD_WIN_COMMAND, sanitized);
        if (changed) {
            rewardWinCommandAwardedPlayers.clear();
        }
        markPersistentDataDirty();
    }

    /**
     * The loss command has no award record, so changing it resets nothing.
     */
    public void setRewardLossCommand(String command) {
        String sanitized = sanitizeRewardCommand(command);
        this.rewardLossCommand = sanitized;
        this.entityData.set(REWARD_LOSS_COMMAND, sanitized);
        markPersistentDataDirty();
    }

    public void setRewardWinCommandOnePerPlayer(boolean onePerPlayer) {
        // Switching one-per-player mode on starts a fresh record; switching it off keeps the
        // record unchanged.
        if (onePerPlayer && !rewardWinCommandOnePerPlayer) {
            rewardWinCommandAwardedPlayers.clear();
        }
        this.rewardWinCommandOnePerPlayer = onePerPlayer;
        this.entityData.set(REWARD_WIN_COMMAND_ONE_PER_PLAYER, onePerPlayer);
        markPersistentDataDirty();
    }

    /**
     * Persists a change by marking the clone's chunk unsaved and notifying the config file
     * manager; it does nothing on the client.
     */
    private void markPersistentDataDirty() {
        if (level() == null || level().isClientSide()) {
            return;
        }

        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.getChunkAt(this.blockPosition()).setUnsaved(true);
        }
        BattleCloneConfigFileManager.onCloneUpdated(this);
    }

    /**
     * Trims the command and truncates it to 512 characters; null becomes an empty string.
     */
    private String sanitizeRewardCommand(String command) {
        if (command == null) {
            return "";
        }

        String sanitized = command.trim();
        if (sanitized.length() > MAX_REWARD_WIN_COMMAND_LENGTH) {
            sanitized = sanitized.substring(0, MAX_REWARD_WIN_COMMAND_LENGTH);
        }
        return sanitized;
    }
    
    /**
     * Starts a cooldown for a specific player.
     */
    public void startCooldownForPlayer(UUID playerUUID) {
        // Does nothing while cooldowns are off; otherwise it stores now plus the cooldown, for
        // example 30 minutes gives now + 1,800,000 ms.
        if (battleCooldownMinutes > 0) {
            // Multiplying by a long constant keeps large minute values from overflowing int
            // arithmetic.
            long cooldownEnd = System.currentTimeMillis() + (battleCooldownMinutes * 60000L);
            battleCooldowns.put(playerUUID, cooldownEnd);
        }
    }
    
    /**
     * Expired or missing entries report no cooldown, as does a cooldown setting of 0.
     */
    public boolean isOnCooldown(UUID playerUUID) {
        if (battleCooldownMinutes <= 0) {
            return false;
        }
        
        Long cooldownEnd = battleCooldowns.get(playerUUID);
        return cooldownEnd != null && System.currentTimeMillis() < cooldownEnd;
    }

    /**
     * Grants this clone's link id to the winner in the server's saved link progress, which other
     * clones check in canPlayerStartLinkedBattle; a clone without a link id grants nothing.
     */
    private void recordLinkedDefeat(ServerPlayer winner) {
        if (winner == null || winner.server == null) {
            return;
        }

        String normalizedLinkId = CloneLinkUtils.normalizeLinkId(linkId);
        if (normalizedLinkId.isBlank()) {
            return;
        }

        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(winner.server);
        progress.grant(winner.getUUID(), normalizedLinkId);
    }
    
    /**
     * Called when the challenger wins the battle.
     */
    public void onChallengerWin(ServerPlayer winner) {
        // Give guaranteed reward (slot 0)
        if (hasGuaranteedReward()) {
            // The slot's own stack is kept so it can be shrunk after a copy of one item is handed
            // out.
            ItemStack guaranteedStack = rewardInventory.getItem(0);
            ItemStack guaranteed = guaranteedStack.copy();
            // Exactly one item is given per win, whatever the slot holds.
            guaranteed.setCount(1);
            
            String itemName = guaranteed.getItem().getDescription().getString();
            
            // If the inventory has no room the item is dropped at the winner's position.
            if (!winner.getInventory().add(guaranteed)) {
                winner.drop(guaranteed, false);
            }
            
            winner.sendSystemMessage(Component.literal("§aYou received: " + itemName + "!"));
            
            // Infinite rewards hand out copies without shrinking the stack; otherwise one item is
            // removed and an emptied slot is reset.
            if (!infiniteRewards) {
                guaranteedStack.shrink(1);
                if (guaranteedStack.isEmpty()) {
                    rewardInventory.setItem(0, ItemStack.EMPTY);
                }
                markPersistentDataDirty();
            }
        }
        
        if (hasBonusRewards()) {
            // Collects the non-empty bonus slots so the draw is uniform over filled slots, not
            // over all nine.
            java.util.List<Integer> availableSlots = new java.util.ArrayList<>();
            for (int i = 1; i < 10; i++) {
                if (!rewardInventory.getItem(i).isEmpty()) {
                    availableSlots.add(i);
                }
            }
            
            if (!availableSlots.isEmpty()) {
                // A fresh Random on each win picks one filled slot; with slots 2 and 7 filled each
                // has one chance in two.
                Random random = new Random();
                int randomIndex = random.nextInt(availableSlots.size());
                int slotIndex = availableSlots.get(randomIndex);
                
                ItemStack bonusStack = rewardInventory.getItem(slotIndex);
                ItemStack bonus = bonusStack.copy();
                // Like the guaranteed reward, only one item of the chosen stack is given.
                bonus.setCount(1);
                String itemName = bonus.getItem().getDescription().getString();
                
                if (!winner.getInventory().add(bonus)) {
                    winner.drop(bonus, false);
                }
                
                winner.sendSystemMessage(Component.literal("§6Bonus reward: " + itemName + "!"));
                
                if (!infiniteRewards) {
                    bonusStack.shrink(1);
                    if (bonusStack.isEmpty()) {
                        rewardInventory.setItem(slotIndex, ItemStack.EMPTY);
                    }
                    markPersistentDataDirty();
                }
            }
        }
        
        // The separate reward item is given as a copy of the whole configured stack on every win
        // and is never consumed.
        if (hasRewardItem() && !rewardItem.isEmpty() && !rewardItem.is(Blocks.AIR.asItem())) {
            ItemStack reward = getRewardItem();
            if (!winner.getInventory().add(reward)) {
                winner.drop(reward, false);
            }
            winner.sendSystemMessage(Component.literal("§aYou received: " + reward.getHoverName().getString() + "!"));
        }

        // The win command runs after item rewards, under the one-per-player rule when enabled.
        executeRewardWinCommand(winner);
        
        // Sets the winner's cooldown.
        startCooldownForPlayer(winner.getUUID());
        // The clone lost, so its loss count goes up.
        incrementLosses();
        // Recording the UUID makes the line-of-sight scan skip this player from now on.
        addDefeatedPlayer(winner.getUUID(), winner.getName().getString());
        recordLinkedDefeat(winner);

        // Read before clearCurrentBattle removes the flag for this battle.
        boolean useLineOfSightDialogue = currentBattleId != null && battleLineOfSightContextByBattleId.getOrDefault(currentBattleId, false);
        clearCurrentBattle();

        // The victory dialogue opens after the queue delay, once the battle has closed.
        scheduleVictoryDialogueForPlayer(winner, useLineOfSightDialogue);
    }
    
    /**
     * Called when the challenger loses the battle.
     */
    public void onChallengerLose(ServerPlayer loser) {
        // The clone won, so its win count goes up; no item rewards are paid.
        incrementWins();
        executeRewardLossCommand(loser);
        startCooldownForPlayer(loser.getUUID());
        // Frees the clone for the next challenger.
        clearCurrentBattle();
    }

    /**
     * Restores state from NBT and is also used to apply copied and file configurations. Most keys
     * change a field only when present, but slot restrictions, reward commands, dialogue and link
     * data reset to defaults when their keys are missing; the team is loaded last so the trainer
     * is built with every setting in place.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("OwnerUUID")) {
            entityData.set(OWNER_UUID, Optional.of(tag.getUUID("OwnerUUID")));
        }
        
        if (tag.contains("OwnerName")) {
            entityData.set(OWNER_NAME, tag.getString("OwnerName"));
        }

        
        // The format and configured flag exist only in synced data.
        if (tag.contains("BattleFormat")) {
            entityData.set(BATTLE_FORMAT, tag.getString("BattleFormat"));
        }
        if (tag.contains("Configured")) {
            entityData.set(CONFIGURED, tag.getBoolean("Configured"));
        }
        // Stored under "Level50Forced", but it holds the level limit switch; the limit value is
        // "LevelLimit".
        if (tag.contains("Level50Forced")) {
            boolean limitEnabled = tag.getBoolean("Level50Forced");
            this.levelLimitEnabled = limitEnabled;
            entityData.set(LEVEL_LIMIT_ENABLED, limitEnabled);
        }
        if (tag.contains("NoBagItems")) {
            boolean noBagItems = tag.getBoolean("NoBagItems");
            this.noBagItems = noBagItems;
            entityData.set(NO_BAG_ITEMS, noBagItems);
        }
        if (tag.contains("NoHeldItems")) {
            boolean noHeldItems = tag.getBoolean("NoHeldItems");
            this.noHeldItems = noHeldItems;
            entityData.set(NO_HELD_ITEMS, noHeldItems);
        }
        if (tag.contains("Monotype")) {
            boolean monotype = tag.getBoolean("Monotype");
            this.monotype = monotype;
            entityData.set(MONOTYPE, monotype);
        }
        if (tag.contains("NoLegendary")) {
            boolean noLegendary = tag.getBoolean("NoLegendary");
            this.noLegendary = noLegendary;
            entityData.set(NO_LEGENDARY, noLegendary);
        }
        if (tag.contains("BattleFormatCustom")) {
            String formatCustom = tag.getString("BattleFormatCustom");
            this.battleFormatCustom = formatCustom;
            entityData.set(BATTLE_FORMAT_CUSTOM, formatCustom);
        }
        if (tag.contains("LevelLimit")) {
            int levelLimit = tag.getInt("LevelLimit");
            this.levelLimit = levelLimit;
            entityData.set(LEVEL_LIMIT, levelLimit);
        }
        if (tag.contains("AIDifficulty")) {
            String aiDifficulty = tag.getString("AIDifficulty");
            this.aiDifficulty = aiDifficulty;
            entityData.set(AI_DIFFICULTY, aiDifficulty);
        }
        if (tag.contains("Wins")) {
            int wins = tag.getInt("Wins");
            this.wins = wins;
            entityData.set(WINS, wins);
        }
        if (tag.contains("Losses")) {
            int losses = tag.getInt("Losses");
            this.losses = losses;
            entityData.set(LOSSES, losses);
        }
        if (tag.contains("BattleCooldownMinutes")) {
            int cooldown = tag.getInt("BattleCooldownMinutes");
            this.battleCooldownMinutes = cooldown;
            entityData.set(BATTLE_COOLDOWN_MINUTES, cooldown);
        }
        if (tag.contains("LineOfSightBattleEnabled")) {
            boolean enabled = tag.getBoolean("LineOfSightBattleEnabled");
            this.lineOfSightBattleEnabled = enabled;
            entityData.set(LINE_OF_SIGHT_BATTLE_ENABLED, enabled);
        }
        // The line-of-sight range is clamped on load just as in configure and its setter.
        if (tag.contains("LineOfSightBattleRange")) {
            int range = Math.max(1, Math.min(32, tag.getInt("LineOfSightBattleRange")));
            this.lineOfSightBattleRange = range;
            entityData.set(LINE_OF_SIGHT_BATTLE_RANGE, range);
        }
        if (tag.contains("TeamSizeEnabled")) {
            boolean enabled = tag.getBoolean("TeamSizeEnabled");
            this.teamSizeEnabled = enabled;
            entityData.set(TEAM_SIZE_ENABLED, enabled);
        }
        if (tag.contains("TeamSizeLimit")) {
            int limit = tag.getInt("TeamSizeLimit");
            this.teamSizeLimit = limit;
            entityData.set(TEAM_SIZE_LIMIT, limit);
        }
        if (tag.contains("RequireRewards")) {
            boolean require = tag.getBoolean("RequireRewards");
            this.requireRewards = require;
            entityData.set(REQUIRE_REWARDS, require);
        }
        // The forced level has no field and is written only to synced data.
        if (tag.contains("ForcedBattleLevel")) {
            entityData.set(FORCED_BATTLE_LEVEL, tag.getInt("ForcedBattleLevel"));
        }
        if (tag.contains("NoTera")) {
            boolean noTera = tag.getBoolean("NoTera");
            this.noTera = noTera;
            entityData.set(NO_TERA, noTera);
        }
        if (tag.contains("NoDynamax")) {
            boolean noDynamax = tag.getBoolean("NoDynamax");
            this.noDynamax = noDynamax;
            entityData.set(NO_DYNAMAX, noDynamax);
        }
        // A missing key turns the restriction off, so an older tag never keeps a stale
        // restriction.
        if (tag.contains("TeraSlotRestrictionEnabled")) {
            boolean enabled = tag.getBoolean("TeraSlotRestrictionEnabled");
            this.teraSlotRestrictionEnabled = enabled;
            entityData.set(TERA_SLOT_RESTRICTION_ENABLED, enabled);
        } else {
            this.teraSlotRestrictionEnabled = false;
            entityData.set(TERA_SLOT_RESTRICTION_ENABLED, false);
        }
        if (tag.contains("DynamaxSlotRestrictionEnabled")) {
            boolean enabled = tag.getBoolean("DynamaxSlotRestrictionEnabled");
            this.dynamaxSlotRestrictionEnabled = enabled;
            entityData.set(DYNAMAX_SLOT_RESTRICTION_ENABLED, enabled);
        } else {
            this.dynamaxSlotRestrictionEnabled = false;
            entityData.set(DYNAMAX_SLOT_RESTRICTION_ENABLED, false);
        }
        // Slots are read without a size bound here; pruneGimmickSlotSelections trims them when
        // TeamSize or the team is loaded below.
        if (tag.contains("AllowedTeraSlots")) {
            this.allowedTeraSlots.clear();
            this.allowedTeraSlots.addAll(decodeSlotSet(tag.getString("AllowedTeraSlots")));
            this.entityData.set(ALLOWED_TERA_SLOTS, encodeSlotSet(this.allowedTeraSlots));
        } else {
            this.allowedTeraSlots.clear();
            this.entityData.set(ALLOWED_TERA_SLOTS, "");
        }
        if (tag.contains("AllowedDynamaxSlots")) {
            this.allowedDynamaxSlots.clear();
            this.allowedDynamaxSlots.addAll(decodeSlotSet(tag.getString("AllowedDynamaxSlots")));
            this.entityData.set(ALLOWED_DYNAMAX_SLOTS, encodeSlotSet(this.allowedDynamaxSlots));
        } else {
            this.allowedDynamaxSlots.clear();
            this.entityData.set(ALLOWED_DYNAMAX_SLOTS, "");
        }
        if (tag.contains("InfiniteRewards")) {
            boolean infiniteRewards = tag.getBoolean("InfiniteRewards");
            this.infiniteRewards = infiniteRewards;
            entityData.set(INFINITE_REWARDS, infiniteRewards);
        }
        if (tag.contains("RandomSavedTeamsOnChallenge")) {
            boolean randomSavedTeams = tag.getBoolean("RandomSavedTeamsOnChallenge");
            this.randomSavedTeamsOnChallenge = randomSavedTeams;
            entityData.set(RANDOM_SAVED_TEAMS_ON_CHALLENGE, randomSavedTeams);
        }
        if (tag.contains("BattleMusic")) {
            String battleMusic = tag.getString("BattleMusic");
            this.battleMusic = battleMusic;
            entityData.set(BATTLE_MUSIC, battleMusic);
        }
        // Always read: a missing key gives an empty string, which is normalized and clears the
        // link id.
        this.linkId = CloneLinkUtils.normalizeLinkId(tag.getString("LinkId"));
        entityData.set(LINK_ID, this.linkId);

        // Cleared first, so a tag without the list leaves no required defeats.
        this.requiredDefeatLinkIds.clear();
        if (tag.contains("RequiredDefeatLinkIds")) {
            ListTag requiredIdsTag = tag.getList("RequiredDefeatLinkIds", Tag.TAG_STRING);
            List<String> rawRequiredIds = new ArrayList<>();
            for (int i = 0; i < requiredIdsTag.size(); i++) {
                rawRequiredIds.add(requiredIdsTag.getString(i));
            }
            // Normalization also uses the link id just loaded.
            this.requiredDefeatLinkIds.addAll(CloneLinkUtils.normalizeRequiredDefeatIds(rawRequiredIds, this.linkId));
        }
        entityData.set(REQUIRED_DEFEAT_LINK_IDS, String.join("\u001F", this.requiredDefeatLinkIds));

        // A missing message becomes an empty string after sanitizing.
        this.requiredDefeatsLockedMessage = CloneLinkUtils.sanitizeLockMessage(
            tag.contains("RequiredDefeatsLockedMessage") ? tag.getString("RequiredDefeatsLockedMessage") : ""
        );
        entityData.set(REQUIRED_DEFEATS_LOCKED_MESSAGE, this.requiredDefeatsLockedMessage);
        // Commands go through the same 512-character sanitizing as the setters.
        if (tag.contains("RewardWinCommand")) {
            String rewardCommand = sanitizeRewardCommand(tag.getString("RewardWinCommand"));
            this.rewardWinCommand = rewardCommand;
            entityData.set(REWARD_WIN_COMMAND, rewardCommand);
        } else {
            this.rewardWinCommand = "";
            entityData.set(REWARD_WIN_COMMAND, "");
        }
        if (tag.contains("RewardLossCommand")) {
            String rewardCommand = sanitizeRewardCommand(tag.getString("RewardLossCommand"));
            this.rewardLossCommand = rewardCommand;
            entityData.set(REWARD_LOSS_COMMAND, rewardCommand);
        } else {
            this.rewardLossCommand = "";
            entityData.set(REWARD_LOSS_COMMAND, "");
        }
        if (tag.contains("RewardWinCommandOnePerPlayer")) {
            this.rewardWinCommandOnePerPlayer = tag.getBoolean("RewardWinCommandOnePerPlayer");
        } else {
            this.rewardWinCommandOnePerPlayer = false;
        }
        entityData.set(REWARD_WIN_COMMAND_ONE_PER_PLAYER, this.rewardWinCommandOnePerPlayer);
        // The award record is replaced only when the key is present, so applying a copied
        // configuration, which lacks it, keeps this clone's record.
        if (tag.contains("RewardWinCommandAwardedPlayerUUIDs")) {
            rewardWinCommandAwardedPlayers.clear();
            ListTag awardedTag = tag.getList("RewardWinCommandAwardedPlayerUUIDs", Tag.TAG_STRING);
            for (int i = 0; i < awardedTag.size(); i++) {
                String raw = awardedTag.getString(i);
                if (raw == null || raw.isBlank()) {
                    continue;
                }
                try {
                    rewardWinCommandAwardedPlayers.add(UUID.fromString(raw));
                } catch (Exception ignored) {}
            }
        }
        if (tag.contains("StartBattleAfterDialogue")) {
            this.startBattleAfterDialogue = tag.getBoolean("StartBattleAfterDialogue");
            entityData.set(START_BATTLE_AFTER_DIALOGUE, this.startBattleAfterDialogue);
        } else {
            this.startBattleAfterDialogue = false;
            entityData.set(START_BATTLE_AFTER_DIALOGUE, false);
        }

        if (tag.contains("VictoryDialogueOnWin")) {
            this.victoryDialogueOnWin = tag.getBoolean("VictoryDialogueOnWin");
        } else {
            this.victoryDialogueOnWin = false;
        }
        entityData.set(VICTORY_DIALOGUE_ON_WIN, this.victoryDialogueOnWin);

        if (tag.contains("VictoryDialogueStartLine")) {
            // Start lines are first floored at 1 and clamped to the list size once both dialogue
            // lists have loaded.
            this.victoryDialogueStartLine = Math.max(1, tag.getInt("VictoryDialogueStartLine"));
        } else {
            this.victoryDialogueStartLine = 1;
        }

        if (tag.contains("LineOfSightVictoryDialogueOnWin")) {
            this.lineOfSightVictoryDialogueOnWin = tag.getBoolean("LineOfSightVictoryDialogueOnWin");
        } else {
            this.lineOfSightVictoryDialogueOnWin = false;
        }
        entityData.set(LINE_OF_SIGHT_VICTORY_DIALOGUE_ON_WIN, this.lineOfSightVictoryDialogueOnWin);

        if (tag.contains("LineOfSightVictoryDialogueStartLine")) {
            this.lineOfSightVictoryDialogueStartLine = Math.max(1, tag.getInt("LineOfSightVictoryDialogueStartLine"));
        } else {
            this.lineOfSightVictoryDialogueStartLine = 1;
        }
        if (tag.contains("DialogueConfigJson")) {
            String dialogueJson = tag.getString("DialogueConfigJson");
            dialogueEntries.clear();
            // Entries are round-tripped through JSON so the synced copy matches what was parsed.
            dialogueEntries.addAll(CloneDialogueUtils.fromJson(dialogueJson));
            this.entityData.set(DIALOGUE_CONFIG_JSON, CloneDialogueUtils.toJson(dialogueEntries));
        } else {
            dialogueEntries.clear();
            this.entityData.set(DIALOGUE_CONFIG_JSON, "[]");
        }
        if (tag.contains("LineOfSightDialogueConfigJson")) {
            String dialogueJson = tag.getString("LineOfSightDialogueConfigJson");
            lineOfSightDialogueEntries.clear();
            lineOfSightDialogueEntries.addAll(CloneDialogueUtils.fromJson(dialogueJson));
            this.entityData.set(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON, CloneDialogueUtils.toJson(lineOfSightDialogueEntries));
        } else {
            lineOfSightDialogueEntries.clear();
            this.entityData.set(LINE_OF_SIGHT_DIALOGUE_CONFIG_JSON, "[]");
        }
        // Clamped only now, because the list sizes are not known until both dialogue lists are
        // read.
        this.victoryDialogueStartLine = clampVictoryDialogueStartLine(this.victoryDialogueStartLine, dialogueEntries.size());
        this.entityData.set(VICTORY_DIALOGUE_START_LINE, this.victoryDialogueStartLine);
        this.lineOfSightVictoryDialogueStartLine = clampVictoryDialogueStartLine(this.lineOfSightVictoryDialogueStartLine, lineOfSightDialogueEntries.size());
        this.entityData.set(LINE_OF_SIGHT_VICTORY_DIALOGUE_START_LINE, this.lineOfSightVictoryDialogueStartLine);
        // Seen history is rebuilt per player; keys that are not valid UUIDs and blank entries are
        // skipped, and players with nothing left are dropped.
        if (tag.contains("DialogueOncePerPlayerSeen")) {
            this.oncePerPlayerDialogueSeenKeys.clear();
            CompoundTag seenByPlayerTag = tag.getCompound("DialogueOncePerPlayerSeen");
            for (String playerKey : seenByPlayerTag.getAllKeys()) {
                UUID playerId;
                try {
                    playerId = UUID.fromString(playerKey);
                } catch (Exception ignored) {
                    continue;
                }

                ListTag seenKeysTag = seenByPlayerTag.getList(playerKey, Tag.TAG_STRING);
                Set<String> seenKeys = new HashSet<>();
                for (int i = 0; i < seenKeysTag.size(); i++) {
                    String seenKey = seenKeysTag.getString(i);
                    if (seenKey != null && !seenKey.isBlank()) {
                        seenKeys.add(seenKey);
                    }
                }

                if (!seenKeys.isEmpty()) {
                    oncePerPlayerDialogueSeenKeys.put(playerId, seenKeys);
                }
            }
        }
        // Drops seen keys that the loaded dialogue no longer contains.
        pruneOncePerPlayerDialogueSeenKeys();
        if (tag.contains("CloneCustomName")) {
            entityData.set(CUSTOM_NAME, tag.getString("CloneCustomName"));
        }

        // "CustomNameStr" is read only when "CloneCustomName" is absent.
        if (!tag.contains("CloneCustomName") && tag.contains("CustomNameStr")) {
            entityData.set(CUSTOM_NAME, tag.getString("CustomNameStr"));
        }
        if (tag.contains("SelectedSkin")) {
            entityData.set(SELECTED_SKIN, tag.getString("SelectedSkin"));
        }
        // The reward item is parsed with the level's registry access, since item data can refer to
        // registry entries.
        if (tag.contains("RewardItem")) {
            rewardItem = ItemStack.parseOptional(level().registryAccess(), tag.getCompound("RewardItem"));
        }
        // Slots are placed by their stored Slot byte, not list order; entries without one or
        // outside 0 to 9 are skipped, and at most ten entries are read. Slots the tag does not
        // mention keep their current items.
        if (tag.contains("RewardInventory")) {
            ListTag rewardList = tag.getList("RewardInventory", Tag.TAG_COMPOUND);
            for (int i = 0; i < rewardList.size() && i < 10; i++) {
                CompoundTag itemTag = rewardList.getCompound(i);
                if (itemTag.contains("Slot")) {
                    int slot = itemTag.getByte("Slot");
                    if (slot >= 0 && slot < 10) {
                        rewardInventory.setItem(slot, ItemStack.parseOptional(level().registryAccess(), itemTag));
                    }
                }
            }
        }
        // Cooldown keys that are not valid UUIDs are skipped.
        if (tag.contains("BattleCooldowns")) {
            CompoundTag cooldownsTag = tag.getCompound("BattleCooldowns");
            battleCooldowns.clear();
            for (String key : cooldownsTag.getAllKeys()) {
                try {
                    UUID uuid = UUID.fromString(key);
                    long timestamp = cooldownsTag.getLong(key);
                    battleCooldowns.put(uuid, timestamp);
                } catch (IllegalArgumentException e) {

                }
            }
        }
        if (tag.contains("DefeatedPlayers")) {
            ListTag playersTag = tag.getList("DefeatedPlayers", Tag.TAG_STRING);
            defeatedPlayers.clear();
            for (int i = 0; i < playersTag.size(); i++) {
                defeatedPlayers.add(playersTag.getString(i));
            }
        }

        if (tag.contains("DefeatedPlayerUUIDs")) {
            ListTag uuidsTag = tag.getList("DefeatedPlayerUUIDs", Tag.TAG_STRING);
            defeatedPlayerUuids.clear();
            for (int i = 0; i < uuidsTag.size(); i++) {
                String raw = uuidsTag.getString(i);
                if (raw == null || raw.isBlank()) {
                    continue;
                }
                try {
                    defeatedPlayerUuids.add(UUID.fromString(raw));
                } catch (Exception ignored) {}
            }
        }

        // Teams with no Pokémon JSON are skipped, and a missing name becomes "Team n" from the
        // list position.
        if (tag.contains("SavedTeamPool")) {
            ListTag teamPoolTag = tag.getList("SavedTeamPool", Tag.TAG_COMPOUND);
            savedTeamPoolJson.clear();
            savedTeamPoolNames.clear();

            for (int i = 0; i < teamPoolTag.size(); i++) {
                CompoundTag teamTag = teamPoolTag.getCompound(i);
                ListTag jsonListTag = teamTag.getList("PokemonJson", Tag.TAG_STRING);
                List<String> teamJson = new ArrayList<>();
                for (int j = 0; j < jsonListTag.size(); j++) {
                    teamJson.add(jsonListTag.getString(j));
                }
                if (!teamJson.isEmpty()) {
                    savedTeamPoolJson.add(teamJson);
                    String teamName = teamTag.contains("Name") ? teamTag.getString("Name") : "Team " + (i + 1);
                    savedTeamPoolNames.add(teamName);
                }
            }

            this.entityData.set(RANDOM_SAVED_TEAM_POOL_NAMES, String.join("\u001F", savedTeamPoolNames));
        }
        // teamSize comes from this key, not from the ClonedTeam list size, and the slot sets are
        // trimmed against it at once.
        if (tag.contains("TeamSize")) {
            this.teamSize = tag.getInt("TeamSize");
            pruneGimmickSlotSelections();
        }
        // The stored label is restored, although copy and file loads have this key stripped and
        // rebuild the label afterwards.
        if (tag.contains("DisplayName")) {
            this.entityData.set(DISPLAY_NAME, tag.getString("DisplayName"));
        }
        // Restore cached owner texture from NBT
        if (tag.contains("OwnerTextureValue")) {
            this.entityData.set(OWNER_TEXTURE_VALUE, tag.getString("OwnerTextureValue"));
        }
        if (tag.contains("OwnerTextureSignature")) {
            this.entityData.set(OWNER_TEXTURE_SIGNATURE, tag.getString("OwnerTextureSignature"));
        }
        // Restores the facing both in synced data and on the entity so it is correct before the
        // first tick.
        if (tag.contains("CloneYaw")) {
            float yaw = tag.getFloat("CloneYaw");
            this.entityData.set(CLONE_YAW, yaw);
            this.applyCloneYaw(yaw);
        }
        
        // Load cloned team from NBT
        if (tag.contains("ClonedTeam")) {
            // Each entry holds one Pokémon as a JSON string; entries that fail to parse or have no
            // JSON are logged and skipped. Unlike the other loaders these Pokémon are not healed
            // here.
            ListTag pokemonListTag = tag.getList("ClonedTeam", Tag.TAG_COMPOUND);
            this.clonedTeam.clear();
            
            for (int i = 0; i < pokemonListTag.size(); i++) {
                CompoundTag pokemonTag = pokemonListTag.getCompound(i);
                if (pokemonTag.contains("PokemonJSON")) {
                    String jsonString = pokemonTag.getString("PokemonJSON");
                    try {
                        JsonObject jsonObj = JsonParser.parseString(jsonString).getAsJsonObject();
                        // Needs the level's registry access, so this runs only on an entity that
                        // already has a level.
                        Pokemon pokemon = Pokemon.Companion.loadFromJSON(level().registryAccess(), jsonObj);
                        if (pokemon != null) {
                            this.clonedTeam.add(pokemon);
                        } else {
                            CobblemonSecretBaseTrainer.LOGGER.error("loadFromJSON returned null for Pokemon at index {}", i);
                        }
                    } catch (Exception e) {
                        CobblemonSecretBaseTrainer.LOGGER.error("Failed to load Pokemon from JSON at index {}: {}", i, e.getMessage());
                    }
                } else {
                    CobblemonSecretBaseTrainer.LOGGER.warn("Pokemon at index {} has no PokemonJSON data", i);
                }
            }

            // The trainer is rebuilt only when at least one Pokémon loaded, and with every other
            // setting already read.
            if (!this.clonedTeam.isEmpty()) {
                pruneGimmickSlotSelections();
                createTrainer();
            }
        }
    }
    
    /**
     * Writes the full state; createCopiedConfigurationTag and
     * createPersistentConfigurationTagForFile reuse it and then strip their excluded keys. Server
     * fields are the source for most rules, and synced data for format, forced level, names, skin
     * and facing.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        UUID ownerUUID = getOwnerUUID();
        if (ownerUUID != null) {
            tag.putUUID("OwnerUUID", ownerUUID);
        }
        
        String ownerName = getOwnerName();
        if (ownerName != null && !ownerName.isEmpty()) {
            tag.putString("OwnerName", ownerName);
        }

        
        tag.putString("BattleFormat", entityData.get(BATTLE_FORMAT));
        tag.putBoolean("Configured", entityData.get(CONFIGURED));
        // Written under the same "Level50Forced" key that readAdditionalSaveData reads for the
        // level limit switch.
        tag.putBoolean("Level50Forced", levelLimitEnabled);
        tag.putBoolean("NoBagItems", noBagItems);
        tag.putBoolean("NoHeldItems", noHeldItems);
        tag.putBoolean("Monotype", monotype);
        tag.putBoolean("NoLegendary", noLegendary);
        tag.putString("BattleFormatCustom", battleFormatCustom);
        tag.putInt("LevelLimit", levelLimit);
        tag.putString("AIDifficulty", aiDifficulty);
        tag.putInt("Wins", wins);
        tag.putInt("Losses", losses);
        tag.putInt("BattleCooldownMinutes", battleCooldownMinutes);
        tag.putBoolean("LineOfSightBattleEnabled", lineOfSightBattleEnabled);
        tag.putInt("LineOfSightBattleRange", lineOfSightBattleRange);
        tag.putBoolean("TeamSizeEnabled", teamSizeEnabled);
        tag.putInt("TeamSizeLimit", teamSizeLimit);
        tag.putBoolean("RequireRewards", requireRewards);
        // The forced level has no field, so it is read from synced data.
        tag.putInt("ForcedBattleLevel", getForcedBattleLevel());
        tag.putBoolean("NoTera", noTera);
        tag.putBoolean("NoDynamax", noDynamax);
        tag.putBoolean("TeraSlotRestrictionEnabled", teraSlotRestrictionEnabled);
        tag.putBoolean("DynamaxSlotRestrictionEnabled", dynamaxSlotRestrictionEnabled);
        tag.putString("AllowedTeraSlots", encodeSlotSet(allowedTeraSlots));
        tag.putString("AllowedDynamaxSlots", encodeSlotSet(allowedDynamaxSlots));
        tag.putBoolean("InfiniteRewards", infiniteRewards);
        tag.putBoolean("RandomSavedTeamsOnChallenge", randomSavedTeamsOnChallenge);
        tag.putString("BattleMusic", battleMusic);
        // Ids are normalized on write too, so a saved tag always holds normalized values.
        tag.putString("LinkId", CloneLinkUtils.normalizeLinkId(linkId));

        ListTag requiredDefeatIdsTag = new ListTag();
        for (String requiredId : CloneLinkUtils.normalizeRequiredDefeatIds(requiredDefeatLinkIds, linkId)) {
            requiredDefeatIdsTag.add(StringTag.valueOf(requiredId));
        }
        tag.put("RequiredDefeatLinkIds", requiredDefeatIdsTag);

        // A blank locked message is not written, and loading then falls back to an empty message.
        if (requiredDefeatsLockedMessage != null && !requiredDefeatsLockedMessage.isBlank()) {
            tag.putString("RequiredDefeatsLockedMessage", CloneLinkUtils.sanitizeLockMessage(requiredDefeatsLockedMessage));
        }
        tag.putString("RewardWinCommand", rewardWinCommand);
        tag.putString("RewardLossCommand", rewardLossCommand);
        tag.putBoolean("RewardWinCommandOnePerPlayer", rewardWinCommandOnePerPlayer);

        ListTag rewardCommandAwardedTag = new ListTag();
        for (UUID uuid : rewardWinCommandAwardedPlayers) {
            rewardCommandAwardedTag.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put("RewardWinCommandAwardedPlayerUUIDs", rewardCommandAwardedTag);
        tag.putBoolean("StartBattleAfterDialogue", startBattleAfterDialogue);
        tag.putBoolean("VictoryDialogueOnWin", victoryDialogueOnWin);
        tag.putInt("VictoryDialogueStartLine", victoryDialogueStartLine);
        tag.putBoolean("LineOfSightVictoryDialogueOnWin", lineOfSightVictoryDialogueOnWin);
        tag.putInt("LineOfSightVictoryDialogueStartLine", lineOfSightVictoryDialogueStartLine);
        tag.putString("DialogueConfigJson", CloneDialogueUtils.toJson(dialogueEntries));
        tag.putString("LineOfSightDialogueConfigJson", CloneDialogueUtils.toJson(lineOfSightDialogueEntries));

        // Only players with at least one non-blank seen key are written, keyed by UUID string.
        CompoundTag oncePerPlayerSeenTag = new CompoundTag();
        for (Map.Entry<UUID, Set<String>> entry : oncePerPlayerDialogueSeenKeys.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }

            ListTag seenKeys = new ListTag();
            for (String seenKey : entry.getValue()) {
                if (seenKey != null && !seenKey.isBlank()) {
                    seenKeys.add(StringTag.valueOf(seenKey));
                }
            }

            if (!seenKeys.isEmpty()) {
                oncePerPlayerSeenTag.put(entry.getKey().toString(), seenKeys);
            }
        }
        tag.put("DialogueOncePerPlayerSeen", oncePerPlayerSeenTag);
        String customName = entityData.get(CUSTOM_NAME);
        if (customName != null && !customName.isEmpty()) {
            tag.putString("CloneCustomName", customName);
        }
        String selectedSkin = entityData.get(SELECTED_SKIN);
        if (selectedSkin != null && !selectedSkin.isEmpty()) {
            tag.putString("SelectedSkin", selectedSkin);
        }
        // An empty reward item is left out, which keeps the current item on load.
        if (!rewardItem.isEmpty()) {
            tag.put("RewardItem", rewardItem.save(level().registryAccess()));
        }
        ListTag rewardList = new ListTag();
        for (int i = 0; i < 10; i++) {
            ItemStack stack = rewardInventory.getItem(i);
            if (!stack.isEmpty()) {
                // Each stack records its slot so readAdditionalSaveData can put it back in the
                // same place.
                CompoundTag itemTag = (CompoundTag) stack.save(level().registryAccess());
                itemTag.putByte("Slot", (byte) i);
                rewardList.add(itemTag);
            }
        }
        if (!rewardList.isEmpty()) {
            tag.put("RewardInventory", rewardList);
        }
        // Cooldowns are stored as absolute epoch milliseconds per UUID.
        CompoundTag cooldownsTag = new CompoundTag();
        for (Map.Entry<UUID, Long> entry : battleCooldowns.entrySet()) {
            cooldownsTag.putLong(entry.getKey().toString(), entry.getValue());
        }
        tag.put("BattleCooldowns", cooldownsTag);
        ListTag playersTag = new ListTag();
        for (String playerName : defeatedPlayers) {
            playersTag.add(StringTag.valueOf(playerName));
        }
        tag.put("DefeatedPlayers", playersTag);

        ListTag defeatedUuidsTag = new ListTag();
        for (UUID uuid : defeatedPlayerUuids) {
            defeatedUuidsTag.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put("DefeatedPlayerUUIDs", defeatedUuidsTag);

        // Empty teams are skipped; a team past the end of the names list is saved without a name
        // and reloads as "Team n".
        ListTag savedTeamsTag = new ListTag();
        for (int i = 0; i < savedTeamPoolJson.size(); i++) {
            List<String> teamJson = savedTeamPoolJson.get(i);
            if (teamJson == null || teamJson.isEmpty()) {
                continue;
            }

            CompoundTag teamTag = new CompoundTag();
            if (i < savedTeamPoolNames.size()) {
                teamTag.putString("Name", savedTeamPoolNames.get(i));
            }
            ListTag jsonListTag = new ListTag();
            for (String json : teamJson) {
                jsonListTag.add(StringTag.valueOf(json));
            }
            teamTag.put("PokemonJson", jsonListTag);
            savedTeamsTag.add(teamTag);
        }
        if (!savedTeamsTag.isEmpty()) {
            tag.put("SavedTeamPool", savedTeamsTag);
        }

        // The clone's team size is written explicitly because the loader takes it from this key.
        tag.putInt("TeamSize", teamSize);
        tag.putString("DisplayName", getCloneDisplayName());
        String textureValue = entityData.get(OWNER_TEXTURE_VALUE);
        if (textureValue != null && !textureValue.isBlank()) {
            tag.putString("OwnerTextureValue", textureValue);
        }
        String textureSig = entityData.get(OWNER_TEXTURE_SIGNATURE);
        if (textureSig != null && !textureSig.isBlank()) {
            tag.putString("OwnerTextureSignature", textureSig);
        }
        tag.putFloat("CloneYaw", entityData.get(CLONE_YAW));
        // Each cloned Pokémon is stored as a JSON string; the team is written only when non-empty
        // and a level is present.
        if (!clonedTeam.isEmpty() && level() != null) {
            ListTag pokemonListTag = new ListTag();
            for (int i = 0; i < clonedTeam.size(); i++) {
                Pokemon pokemon = clonedTeam.get(i);
                CompoundTag pokemonTag = new CompoundTag();
                JsonObject jsonObj = pokemon.saveToJSON(level().registryAccess(), new JsonObject());
                pokemonTag.putString("PokemonJSON", jsonObj.toString());
                pokemonListTag.add(pokemonTag);
            }
            tag.put("ClonedTeam", pokemonListTag);
        }
    }
    
    @Override
    public void tick() {
        // Runs the base entity tick first, then forces the facing, retries the texture, and runs
        // the server-side work.
        super.tick();
        try {
            // The facing from CLONE_YAW is re-applied every tick so nothing else can turn the
            // clone; non-finite values are ignored.
            float yaw = entityData.get(CLONE_YAW);
            if (Float.isFinite(yaw)) {
                setYRot(yaw);
                setYHeadRot(yaw);
                setYBodyRot(yaw);
                yRotO = yaw;
            }
        } catch (Throwable ignored) {
        }
        
        // Retry texture caching during the first 200 ticks if it is still missing.
        if (!level().isClientSide && tickCount <= 200 && tickCount % 100 == 0) {
            // Retries when tickCount is a multiple of 100 no greater than 200, and only while no
            // texture is cached and the owner is online.
            String textureValue = entityData.get(OWNER_TEXTURE_VALUE);
            if (textureValue == null || textureValue.isBlank()) {
                UUID ownerUUID = getOwnerUUID();
                if (ownerUUID != null && level() instanceof ServerLevel serverLevel) {
                    ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerUUID);
                    if (owner != null) {
                        cacheOwnerTextureProperty(owner);
                    }
                }
            }
        }

        if (!level().isClientSide && level() instanceof ServerLevel serverLevel) {
            // On the first server tick the stored file configuration is applied and the clone is
            // then reported, so the file and the entity agree; the flag keeps this to once per
            // entity instance.
            if (!cloneConfigFileRegistered) {
                BattleCloneConfigFileManager.applyStoredConfigIfPresent(this);
                BattleCloneConfigFileManager.onCloneUpdated(this);
                cloneConfigFileRegistered = true;
            }
            // Victory dialogue timers count down before the scan, so a dialogue that opens this
            // tick blocks a line-of-sight trigger for that player.
            tickPendingVictoryDialogueQueue(serverLevel);
            // The scan runs every server tick and returns early when line-of-sight battles are
            // off.
            tryStartLineOfSightBattle(serverLevel);
        }
    }

    /**
     * Scans players for someone standing in the clone's facing corridor with a clear view, then
     * opens line-of-sight dialogue, else interaction dialogue, else a battle. At most one player
     * is engaged per tick.
     */
    private void tryStartLineOfSightBattle(ServerLevel serverLevel) {
        // Uses the server field for the switch and the synced flag for configuration.
        if (!lineOfSightBattleEnabled || !entityData.get(CONFIGURED)) {
            return;
        }

        if (trainer == null || clonedTeam.isEmpty()) {
            return;
        }

        // A battle that still exists blocks the scan; a stale id is dropped so the scan can go on.
        if (currentBattleId != null) {
            PokemonBattle cloneBattle = Cobblemon.INSTANCE.getBattleRegistry().getBattle(currentBattleId);
            if (cloneBattle != null) {
                return;
            }
            currentBattleId = null;
        }

        int range = Math.max(1, Math.min(32, lineOfSightBattleRange));
        // Comparing squared lengths avoids a square root; range 6 gives 36.
        double rangeSqr = (double) range * (double) range;
        long now = serverLevel.getGameTime();
        // Retry entries whose tick has passed are removed, letting those players trigger again.
        lineOfSightRetryTicks.entrySet().removeIf(entry -> entry.getValue() <= now);

        UUID ownerUuid = getOwnerUUID();
        Vec3 clonePos = this.position();
        // The clone's forward direction on the horizontal plane comes from its stored yaw.
        Vec3 forward = this.getCloneForward();
        // Rotating forward a quarter turn gives the sideways axis; yaw 0 gives forward (0, 0, 1)
        // and right (1, 0, 0).
        Vec3 right = new Vec3(forward.z, 0.0D, -forward.x);

        // Dead players, spectators, the owner, players who have beaten the clone, players in a
        // dialogue and players on retry delay are skipped.
        for (ServerPlayer player : serverLevel.players()) {
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }

            if (ownerUuid != null && ownerUuid.equals(player.getUUID())) {
                continue;
            }

            if (hasPlayerDefeatedClone(player.getUUID())) {
                continue;
            }

            if (activeDialogueSteps.containsKey(player.getUUID())) {
                continue;
            }

            if (lineOfSightRetryTicks.containsKey(player.getUUID())) {
                continue;
            }

            // Height is ignored, so the corridor is a flat strip that players above or below still
            // enter.
            Vec3 toPlayer = player.position().subtract(clonePos);
            Vec3 horizontal = new Vec3(toPlayer.x, 0.0D, toPlayer.z);
            // A player standing on the clone's own spot or beyond the range circle is skipped.
            if (horizontal.lengthSqr() <= 0.0001D || horizontal.lengthSqr() > rangeSqr) {
                continue;
            }

            // The projection onto forward must be positive and within range, so players behind the
            // clone never trigger it.
            double forwardDistance = horizontal.dot(forward);
            if (forwardDistance <= 0.0D || forwardDistance > range) {
                continue;
            }

            // The sideways distance must be at most 0.8: with yaw 0 and range 6, a player at
            // offset (0.5, 4) qualifies, while one at (1, 4) does not.
            double lateralOffset = Math.abs(horizontal.dot(right));
            if (lateralOffset > LINE_OF_SIGHT_HALF_WIDTH) {
                continue;
            }

            // Blocks between the clone and the player cancel the trigger.
            if (!hasClearLineOfSightTo(player)) {
                continue;
            }

            // Retry logic: prevent spam
            lineOfSightRetryTicks.put(player.getUUID(), now + 40L);
            
            // A player lacking required defeats gets the lock message, then waits 100 ticks, five
            // seconds at the standard rate, before being considered again.
            if (!canPlayerStartLinkedBattle(player, true)) {
                // Overwrites the 40-tick delay set just above with the longer one.
                lineOfSightRetryTicks.put(player.getUUID(), now + 100L);
                continue;
            }

            // Line-of-sight dialogue wins if present, then interaction dialogue; both force a
            // battle when they end and skip the victory start line.
            if (!lineOfSightDialogueEntries.isEmpty()) {
                startDialogueForPlayer(player, true, true, false, false, 0, getPostWinExcludedStep(true));
                return;
            }

            // Ends the scan after opening a dialogue for this one player.
            if (hasDialoguesConfigured()) {
                startDialogueForPlayer(player, true, false, false, false, 0, getPostWinExcludedStep(false));
                return;
            }

            // With no dialogue and no format there is nothing to start, so the next player is
            // tried.
            String format = entityData.get(BATTLE_FORMAT);
            if (format == null || format.isBlank()) {
                // No battle format configured: skip this player
                continue;
            }

            // The battle is tagged as line-of-sight; if startBattle refused, currentBattleId stays
            // null and the scan moves on to the next player.
            startBattle(player, format, true);
            if (currentBattleId != null) {
                return;
            }
        }
    }

    /**
     * Converts the stored yaw to a unit vector on the horizontal plane: yaw 0 gives (0, 0, 1) and
     * yaw 90 gives about (-1, 0, 0).
     */
    private Vec3 getCloneForward() {
        float yaw = entityData.get(CLONE_YAW);
        double yawRadians = Math.toRadians(yaw);
        Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        if (forward.lengthSqr() <= 0.0001D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return forward.normalize();
    }

    /**
     * Casts a ray from 1.5 blocks above the clone's feet to the player's eye height and reports a
     * clear view when it hits no block collision shape; fluids are ignored.
     */
    private boolean hasClearLineOfSightTo(ServerPlayer player) {
        Vec3 start = this.position().add(0.0D, 1.5D, 0.0D);
        Vec3 end = player.position().add(0.0D, player.getEyeHeight(), 0.0D);
        // The clone itself is passed as the context entity for the ray.
        HitResult hitResult = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hitResult.getType() == HitResult.Type.MISS;
    }

    @Override
    public void remove(RemovalReason reason) {
        // The config file entry is removed only when the removal destroys the clone, so chunk
        // unloads keep it.
        if (level() != null && !level().isClientSide && reason.shouldDestroy()) {
            BattleCloneConfigFileManager.onCloneRemoved(this);
        }
        super.remove(reason);
        // The registry entry is removed under the clone's battle name on every removal, including
        // unloads.
        CobblemonSecretBaseTrainer.unregisterBattleClone(getBattleName());
    }
    
    @Override
    public boolean isPickable() {
        return true; // Permite interacción con click derecho
    }
    
    @Override
    public boolean shouldBeSaved() {
        return true; // Se guarda entre sesiones
    }
}
