package com.ralvivel.secretbasetrainer;

import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * Common core of the mod: the config folder, the clone lookups and the settings of each running
 * clone battle. Everything is static. The maps are concurrent because the stuck-battle watchdog
 * and Cobblemon's battle threads read them besides the server thread.
 */
public final class CobblemonSecretBaseTrainer {

    public static final Logger LOGGER = Constants.LOGGER;

    private static final String MOD_FOLDER = "cobblemon_secret_base_trainer";

    /**
     * The config root (for example "config/"). Null until initWithConfig runs, and callers then
     * fall back to their own default paths.
     */
    private static volatile Path configDir;

    // Clones by battle name, as their NPC actors are named in battle
    private static final Map<String, BattleCloneEntity> CLONES_BY_NAME = new ConcurrentHashMap<>();
    // Clone that started each battle. BATTLE_VICTORY reads it after untrackBattle has run.
    private static final Map<UUID, BattleCloneEntity> CLONES_BY_BATTLE = new ConcurrentHashMap<>();

    // Per-battle settings, all dropped together by untrackBattle
    private static final Set<UUID> TRACKED_BATTLES = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, String> BATTLE_DIFFICULTY = new ConcurrentHashMap<>();
    private static final Set<UUID> NO_TERA_BATTLES = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> NO_DYNAMAX_BATTLES = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, GimmickSlots> GIMMICK_SLOTS = new ConcurrentHashMap<>();
    private static final Map<UUID, String> BATTLE_MUSIC = new ConcurrentHashMap<>();

    /**
     * Slot numbers are 1-based, as in the gimmick config screen. The sets are copies, so later
     * edits on the clone do not change a battle already running.
     */
    private record GimmickSlots(Map<UUID, Integer> slotByPokemon,
                                boolean teraRestricted, Set<Integer> teraSlots,
                                boolean dynamaxRestricted, Set<Integer> dynamaxSlots) {

        boolean allows(UUID pokemonId, boolean restricted, Set<Integer> slots) {
            if (!restricted) {
                return true;
            }
            // A Pokémon that cannot be placed in a slot gets nothing while a restriction is on.
            Integer slot = pokemonId == null ? null : slotByPokemon.get(pokemonId);
            return slot != null && slots.contains(slot);
        }
    }

    private CobblemonSecretBaseTrainer() {
    }

    /**
     * Called first by the platform entry point. The server config file sits directly in the
     * config root.
     */
    public static void initWithConfig(Path configRoot) {
        configDir = configRoot;
        if (configRoot == null) {
            LOGGER.warn("No config directory given, server config stays at defaults");
            return;
        }
        ServerConfig.load(configRoot);
        LOGGER.info("Cobblemon Secret Base Trainer initialised with config dir {}", configRoot);
    }

    public static Path getConfigDir() {
        return configDir;
    }

    /**
     * Creates the music and skins folders under config/cobblemon_secret_base_trainer/. Failures
     * are only logged; the folders are created again by whoever writes into them.
     */
    public static void ensureConfigDirectories() {
        Path root = configDir;
        if (root == null) {
            return;
        }
        Path modDir = root.resolve(MOD_FOLDER);
        for (String sub : new String[] {"music", "skins"}) {
            try {
                Files.createDirectories(modDir.resolve(sub));
            } catch (IOException e) {
                LOGGER.warn("Failed to create config folder {}: {}", modDir.resolve(sub), e.getMessage());
            }
        }
    }

    // ----- Clones by name -----

    public static void registerBattleClone(String name, BattleCloneEntity clone) {
        if (name == null || clone == null) {
            return;
        }
        // A second clone with the same name replaces the first in this lookup.
        CLONES_BY_NAME.put(name, clone);
    }

    public static void unregisterBattleClone(String name) {
        if (name != null) {
            CLONES_BY_NAME.remove(name);
        }
    }

    public static BattleCloneEntity getBattleClone(String name) {
        return name == null ? null : CLONES_BY_NAME.get(name);
    }

    // ----- Clones by battle -----

    /**
     * Also marks the battle as tracked, so the AI mixin starts applying the clone's gimmick rules.
     */
    public static void registerBattleCloneForBattle(UUID battleId, BattleCloneEntity clone) {
        if (battleId == null || clone == null) {
            return;
        }
        CLONES_BY_BATTLE.put(battleId, clone);
        TRACKED_BATTLES.add(battleId);
    }

    public static BattleCloneEntity getBattleCloneForBattle(UUID battleId) {
        return battleId == null ? null : CLONES_BY_BATTLE.get(battleId);
    }

    public static void unregisterBattleCloneForBattle(UUID battleId) {
        if (battleId != null) {
            CLONES_BY_BATTLE.remove(battleId);
        }
    }

    // ----- Per-battle settings -----

    public static boolean isTrackedBattle(UUID battleId) {
        return battleId != null && TRACKED_BATTLES.contains(battleId);
    }

    public static void registerBattleDifficulty(UUID battleId, String difficulty) {
        if (battleId == null) {
            return;
        }
        if (difficulty == null || difficulty.isBlank()) {
            BATTLE_DIFFICULTY.remove(battleId);
        } else {
            BATTLE_DIFFICULTY.put(battleId, difficulty);
        }
    }

    /**
     * Null for a battle without a registered difficulty; the AI mixin reads null as medium.
     */
    public static String getBattleDifficulty(UUID battleId) {
        return battleId == null ? null : BATTLE_DIFFICULTY.get(battleId);
    }

    public static void registerBattleNoTera(UUID battleId, boolean noTera) {
        setFlag(NO_TERA_BATTLES, battleId, noTera);
    }

    public static boolean isNoTeraBattle(UUID battleId) {
        return battleId != null && NO_TERA_BATTLES.contains(battleId);
    }

    public static void registerBattleNoDynamax(UUID battleId, boolean noDynamax) {
        setFlag(NO_DYNAMAX_BATTLES, battleId, noDynamax);
    }

    public static boolean isNoDynamaxBattle(UUID battleId) {
        return battleId != null && NO_DYNAMAX_BATTLES.contains(battleId);
    }

    private static void setFlag(Set<UUID> set, UUID battleId, boolean on) {
        if (battleId == null) {
            return;
        }
        if (on) {
            set.add(battleId);
        } else {
            set.remove(battleId);
        }
    }

    /**
     * slotByPokemon maps each clone Pokémon's UUID to its 1-based team slot. A restriction that is
     * on allows only the listed slots; one that is off allows every Pokémon.
     */
    public static void registerBattleGimmickSlotRestrictions(UUID battleId, Map<UUID, Integer> slotByPokemon,
                                                             boolean teraRestricted, Set<Integer> teraSlots,
                                                             boolean dynamaxRestricted, Set<Integer> dynamaxSlots) {
        if (battleId == null) {
            return;
        }
        GIMMICK_SLOTS.put(battleId, new GimmickSlots(
                copySlotMap(slotByPokemon),
                teraRestricted, copySlots(teraSlots),
                dynamaxRestricted, copySlots(dynamaxSlots)));
    }

    private static Map<UUID, Integer> copySlotMap(Map<UUID, Integer> slotByPokemon) {
        Map<UUID, Integer> copy = new java.util.HashMap<>();
        if (slotByPokemon != null) {
            slotByPokemon.forEach((pokemonId, slot) -> {
                if (pokemonId != null && slot != null) {
                    copy.put(pokemonId, slot);
                }
            });
        }
        return Map.copyOf(copy);
    }

    private static Set<Integer> copySlots(Set<Integer> slots) {
        Set<Integer> copy = new java.util.HashSet<>();
        if (slots != null) {
            for (Integer slot : slots) {
                if (slot != null) {
                    copy.add(slot);
                }
            }
        }
        return Set.copyOf(copy);
    }

    /**
     * True when no slot restriction was registered for the battle.
     */
    public static boolean isTeraAllowedForPokemon(UUID battleId, UUID pokemonId) {
        GimmickSlots slots = battleId == null ? null : GIMMICK_SLOTS.get(battleId);
        return slots == null || slots.allows(pokemonId, slots.teraRestricted(), slots.teraSlots());
    }

    public static boolean isDynamaxAllowedForPokemon(UUID battleId, UUID pokemonId) {
        GimmickSlots slots = battleId == null ? null : GIMMICK_SLOTS.get(battleId);
        return slots == null || slots.allows(pokemonId, slots.dynamaxRestricted(), slots.dynamaxSlots());
    }

    /**
     * The value sent to the challenger's client: a music file name or a namespaced sound id.
     */
    public static void registerBattleMusic(UUID battleId, String music) {
        if (battleId == null) {
            return;
        }
        if (music == null || music.isEmpty()) {
            BATTLE_MUSIC.remove(battleId);
        } else {
            BATTLE_MUSIC.put(battleId, music);
        }
    }

    /**
     * Null when the battle plays no clone music. Read it before untrackBattle, which drops it.
     */
    public static String getBattleMusic(UUID battleId) {
        return battleId == null ? null : BATTLE_MUSIC.get(battleId);
    }

    /**
     * Drops every per-battle setting. The battle-to-clone link stays, because the victory handler
     * still needs it and removes it itself. Unknown ids are ignored.
     */
    public static void untrackBattle(UUID battleId) {
        if (battleId == null) {
            return;
        }
        boolean wasTracked = TRACKED_BATTLES.remove(battleId);
        BATTLE_DIFFICULTY.remove(battleId);
        NO_TERA_BATTLES.remove(battleId);
        NO_DYNAMAX_BATTLES.remove(battleId);
        GIMMICK_SLOTS.remove(battleId);
        BATTLE_MUSIC.remove(battleId);
        if (wasTracked) {
            LOGGER.debug("Untracked clone battle {}", battleId);
        }
    }
}
