/*
 * Connects the mod to NeoForge and Cobblemon. The constructor initializes the common config,
 * attaches the deferred registers and payload registration, and subscribes the lifecycle, reload,
 * command, tracking, logout and Cobblemon battle handlers. When a battle starts with an actor
 * whose name resolves to a Battle Clone, the start handler records the battle id, that actor's
 * UUID and the UUID of every participating Pokémon, plus a timer if the clone has an owner. The
 * held-item, loot and XP handlers read those shared sets while the battle lasts. Victory, flee,
 * the stuck-battle watchdog and server stop remove the entries again; the watchdog runs every 5
 * seconds from server start until server stop.
 */
package com.ralvivel.secretbasetrainer.neoforge;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.neoforge.platform.NeoforgePlatformHelperImpl;
import com.ralvivel.secretbasetrainer.neoforge.registry.NeoForgeRegistries;
import com.ralvivel.secretbasetrainer.platform.neoforge.NetworkHelperImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod("cobblemon_secret_base_trainer")
public class CobblemonSecretBaseTrainerNeoForge {

    // Battles involving a Battle Clone, and the actor UUIDs of the clones in them
    private static final Set<UUID> battleCloneBattleIds = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> battleCloneActorUUIDs = ConcurrentHashMap.newKeySet();
    // Track Pokemon that are actively participating in Battle Clone battles
    private static final Set<UUID> pokemonInBattleCloneBattles = ConcurrentHashMap.newKeySet();

    // Battle timer tracking for battle clones
    private static final java.util.Map<UUID, BattleTimerData> ACTIVE_BATTLE_TIMERS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Per-battle watchdog state. The two mutable fields are only rewritten inside tickWatchdog,
     * which runs on the server thread.
     */
    public static class BattleTimerData {
        public final UUID battleId;
        /**
         * Set to the clone owner's UUID by the battle-start handler, so the stuck-battle notice
         * goes to that owner rather than to the challenger.
         */
        public final UUID playerUUID;
        public final String cloneName;
        /**
         * Epoch millis of the last observed turn increase. While the timeout is disabled, every
         * tick sets it to now, so enabling the timeout later counts from that moment rather than
         * from the battle start.
         */
        public long lastTurnChangeTime;
        public int lastKnownTurn;

        public BattleTimerData(UUID battleId, UUID playerUUID, String cloneName) {
            this.battleId = battleId;
            this.playerUUID = playerUUID;
            this.cloneName = cloneName;
            this.lastTurnChangeTime = System.currentTimeMillis();
            this.lastKnownTurn = -1; // Initialize to -1 so first turn detection works
        }

        /**
         * Integer division truncates, so 12,999 ms reads as 12 s. The watchdog compares with a
         * strict greater-than, so with a 60 s timeout a battle is ended on the first 5 s tick
         * after 61 whole seconds have passed.
         */
        public long getSecondsSinceLastTurnChange() {
            return (System.currentTimeMillis() - lastTurnChangeTime) / 1000L;
        }
    }

    /**
     * Volatile because the lifecycle handlers write it on the server thread while the
     * delayed-executor thread reads it before posting each check.
     */
    private static volatile boolean watchdogRunning = false;

    /**
     * NeoForge passes the mod event bus. The deferred registers must be attached to it during
     * construction so their entries are created when the registry events fire; game-bus listeners
     * go on NeoForge.EVENT_BUS instead.
     */
    public CobblemonSecretBaseTrainerNeoForge(IEventBus modEventBus) {
        // Initialize the common mod with the config directory FIRST
        CobblemonSecretBaseTrainer.initWithConfig(FMLPaths.CONFIGDIR.get());

        // Register all deferred registers
        NeoforgePlatformHelperImpl.ENTITY_TYPES.register(modEventBus);
        // Each deferred register is attached once; attaching the same register to the bus a second
        // time would fail.
        NeoforgePlatformHelperImpl.ITEMS.register(modEventBus);
        NeoforgePlatformHelperImpl.MENU_TYPES.register(modEventBus);
        NeoforgePlatformHelperImpl.SOUND_EVENTS.register(modEventBus);
        NeoforgePlatformHelperImpl.CREATIVE_TABS.register(modEventBus);

        // Register remaining mod registries
        NeoForgeRegistries.register();

        // Register network packet payload
        modEventBus.addListener(this::onRegisterPayloadHandlers);

        // Register server lifecycle events
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        // Started and stopping are separate listeners: starting launches the watchdog, started
        // applies file overrides once clones are loaded, and stopping tears both down.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onServerStopping);

        // Register reload listener for Battle Clone configs
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onAddReloadListeners);

        // Register command registration
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);

        // Register skin synchronization event
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onStartTracking);

        // Register player logout event for skin cache cleanup
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedOut);

        // Initialize platform listeners (RCTApi and Cobblemon)
        initializeRCTAndListeners();
    }

    /**
     * The flag is set before the first schedule call because scheduleWatchdogTick returns at once
     * while watchdogRunning is false.
     */
    private void onServerStarting(ServerStartingEvent event) {
        CobblemonSecretBaseTrainer.ensureConfigDirectories();

        // Start the stuck-battle watchdog
        // Each tick is scheduled after the previous one so ticks never overlap
        watchdogRunning = true;
        // The first check runs about 5 seconds from now, not immediately, because every tick
        // begins with the delay.
        scheduleWatchdogTick(event.getServer());
        Constants.LOGGER.info("[BATTLE_CLONE] Stuck-battle watchdog started");
    }

    /**
     * The same override pass runs after each datapack reload through the listener added in
     * onAddReloadListeners, so both initial load and /reload get file values.
     */
    private void onServerStarted(ServerStartedEvent event) {
        // Apply file-config overrides to already-loaded Battle Clone trainers
        com.ralvivel.secretbasetrainer.config.BattleCloneConfigFileManager
                .applyFileConfigToLoadedClones(event.getServer());
    }

    /**
     * Fires each time the server builds its command dispatcher, so the commands are registered
     * again on every such build.
     */
    private void onRegisterCommands(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
        com.ralvivel.secretbasetrainer.command.BattleCloneCommands.register(event.getDispatcher());
    }

    /**
     * The flag is cleared before cleanup so that ticks already waiting in the executor or on the
     * server queue see it and return without touching the tracking state that is about to be
     * cleared.
     */
    private void onServerStopping(ServerStoppingEvent event) {
        // Stop the watchdog tick loop
        watchdogRunning = false;

        Constants.LOGGER.info("[BATTLE_CLONE] Server stopping - cleaning up battle Pokemon entities");
        cleanupAllBattlePokemon(event.getServer());
    }

    /**
     * Schedule the next watchdog tick AFTER the current one completes.
     * This ensures ticks never overlap.
     */
    private static void scheduleWatchdogTick(net.minecraft.server.MinecraftServer server) {
        // A loop whose server is no longer the current one ends here, even when a new server has
        // already set watchdogRunning again.
        if (!watchdogRunning || server == null || server != net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer())
            return;

        // The delay thread only waits 5 s and posts the check to the server thread. The next delay
        // is queued right after posting, so the loop runs until watchdogRunning is false or its
        // server has stopped being the current one.
        java.util.concurrent.CompletableFuture.delayedExecutor(5, java.util.concurrent.TimeUnit.SECONDS)
                .execute(() -> {
                    // Checked on the delay thread so that nothing new is posted to the server once
                    // stopping has begun.
                    if (!watchdogRunning)
                        return;
                    // If posting throws, the exception is swallowed and the loop still
                    // reschedules; the next call then stops it if this server is no longer
                    // current.
                    try {
                        // Run the actual check on the server thread
                        server.execute(() -> {
                            // Checked again on the server thread, because the flag can change
                            // between posting the task and running it.
                            if (!watchdogRunning)
                                return;
                            try {
                                // Exceptions are logged here so a failing check does not escape
                                // into the server's task loop; rescheduling already happened on
                                // the delay thread and does not depend on it.
                                tickWatchdog(server);
                            } catch (Exception tickError) {
                                Constants.LOGGER.error("[BATTLE_CLONE] Watchdog tick failed", tickError);
                            }
                        });
                    } catch (Exception e) {
                        // Server shutting down
                    }
                    // Schedule the next tick
                    scheduleWatchdogTick(server);
                });
    }

    /**
     * Single watchdog tick - checks all active battle timers for stuck battles.
     */
    private static void tickWatchdog(net.minecraft.server.MinecraftServer server) {
        // With the timeout disabled, no battle is checked and every clock is reset to now (see the
        // lastTurnChangeTime field).
        if (!com.ralvivel.secretbasetrainer.config.ServerConfig.get().isStuckBattleTimeoutEnabled()) {
            long currentTime = System.currentTimeMillis();
            for (BattleTimerData timerData : ACTIVE_BATTLE_TIMERS.values()) {
                timerData.lastTurnChangeTime = currentTime;
            }
            return;
        }

        // Ids are collected first and ended after the scan, so endStuckBattle's removals from the
        // map do not happen while it is being iterated.
        List<UUID> battlesToEnd = new ArrayList<>();

        for (java.util.Map.Entry<UUID, BattleTimerData> entry : ACTIVE_BATTLE_TIMERS.entrySet()) {
            BattleTimerData timerData = entry.getValue();

            var battle = BattleRegistry.getBattle(timerData.battleId);
            // A timer whose battle is gone from the registry is queued too; endStuckBattle then
            // finds no battle and only drops the timer.
            if (battle == null) {
                battlesToEnd.add(entry.getKey());
                continue;
            }

            // Detect turn changes to reset the timer
            int currentTurn = 0;
            // If getTurn throws, currentTurn stays 0. That is never greater than a known turn of 0
            // or more, so the clock keeps ageing; against the initial -1 it still counts as a
            // first turn.
            try {
                currentTurn = battle.getTurn();
            } catch (Exception ignored) {
            }
            // Trace: lastKnownTurn starts at -1. A tick that reads turn 1 stores 1 and resets the
            // clock; later ticks that still read 1 leave it alone, so secondsSince grows until
            // turn 2 appears or the timeout is passed.
            if (currentTurn > timerData.lastKnownTurn) {
                Constants.LOGGER.debug("[BATTLE] Turn changed: {} -> {}", timerData.lastKnownTurn, currentTurn);
                timerData.lastKnownTurn = currentTurn;
                timerData.lastTurnChangeTime = System.currentTimeMillis();
            }

            long secondsSince = timerData.getSecondsSinceLastTurnChange();
            // The config is read again on each timer, so a timeout changed at runtime applies on
            // the next tick.
            if (com.ralvivel.secretbasetrainer.config.ServerConfig.get().isStuckBattleTimeoutEnabled() &&
                    secondsSince > com.ralvivel.secretbasetrainer.config.ServerConfig.get()
                            .getStuckBattleTimeoutSeconds()) {
                Constants.LOGGER.warn("[BATTLE] Battle {} appears stuck - no turn change in {} seconds, ending battle",
                        timerData.battleId,
                        secondsSince);
                battlesToEnd.add(entry.getKey());
            }
        }

        // The entry is looked up again and null-checked because it may have been removed between
        // the scan and this point.
        for (UUID battleId : battlesToEnd) {
            BattleTimerData timerData = ACTIVE_BATTLE_TIMERS.get(battleId);
            if (timerData != null) {
                endStuckBattle(server, timerData);
            }
        }
    }

    /**
     * Order: notify the owner, end the battle, then drop the timer and all tracking for the
     * battle. The outer catch still drops the timer, so a battle whose ending throws is not picked
     * up again on the next tick.
     */
    private static void endStuckBattle(net.minecraft.server.MinecraftServer server, BattleTimerData timerData) {
        try {
            var battle = BattleRegistry.getBattle(timerData.battleId);

            if (battle == null) {
                // Battle already ended, remove timer
                unregisterBattleTimer(timerData.battleId);
                return;
            }

            // Send message to player
            net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayer(timerData.playerUUID);
            if (player != null) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "§c⚠ Battle ended - the battle got stuck (likely an AI error). No penalty."));
            }

            // End the battle
            try {
                // Wrapped separately so that a failure inside end() is logged and the tracking
                // cleanup below still runs.
                battle.end();
                Constants.LOGGER.info("Battle {} ended due to being stuck (no turn change in {}s)", timerData.battleId,
                        com.ralvivel.secretbasetrainer.config.ServerConfig.get().getStuckBattleTimeoutSeconds());
            } catch (Exception e) {
                Constants.LOGGER.error("Could not end stuck battle: {}", e.getMessage());
            }

            // Remove from tracking. end() posts no victory or flee, so the battle's ids and
            // Pokémon leave the protection and XP tracking here.
            unregisterBattleTimer(timerData.battleId);
            battleCloneBattleIds.remove(timerData.battleId);
            // Each actor's UUID and each of its Pokémon's UUIDs are removed. Any leftovers would
            // keep held-item protection and the XP multiplier active on those Pokémon in later
            // battles.
            for (BattleActor actor : battle.getActors()) {
                battleCloneActorUUIDs.remove(actor.getUuid());
                actor.getPokemonList().forEach(p -> pokemonInBattleCloneBattles.remove(p.getEffectedPokemon().getUuid()));
            }

        } catch (Exception e) {
            Constants.LOGGER.error("Error ending stuck battle", e);
            unregisterBattleTimer(timerData.battleId);
        }
    }

    /**
     * Discards every PokemonEntity in every level whose battle id is non-null, whether or not the
     * battle involved a clone, then empties all four tracking collections so nothing carries over
     * to the next server start.
     */
    private void cleanupAllBattlePokemon(net.minecraft.server.MinecraftServer server) {
        int removedCount = 0;

        // Loop through all levels on the server
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
            // Entities are gathered into a separate list first so the level's entity iteration is
            // not changed by discard() while it runs.
            ArrayList<net.minecraft.world.entity.Entity> pokemonToRemove = new ArrayList<>();

            // Collect Pokemon entities that are still in a battle
            for (net.minecraft.world.entity.Entity entity : level.getAllEntities()) {
                if (entity instanceof com.cobblemon.mod.common.entity.pokemon.PokemonEntity pokemonEntity) {
                    if (pokemonEntity.getBattleId() != null) {
                        pokemonToRemove.add(pokemonEntity);
                    }
                }
            }

            // Remove them
            for (net.minecraft.world.entity.Entity entity : pokemonToRemove) {
                // Only the entity is removed; the Pokémon data behind it is not touched here.
                entity.discard();
                removedCount++;
            }
        }

        // Clear all tracking sets
        battleCloneBattleIds.clear();
        // The timer map is cleared with the sets, so the isTrackedBattle check reports false for
        // every battle after a stop.
        battleCloneActorUUIDs.clear();
        pokemonInBattleCloneBattles.clear();
        ACTIVE_BATTLE_TIMERS.clear();

        Constants.LOGGER.info("[BATTLE_CLONE] Cleaned up {} battle Pokemon entities on server stop", removedCount);
    }

    /**
     * The registrar uses the mod id as its namespace and is stored in NetworkHelperImpl before
     * registerPackets is called.
     */
    private void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("cobblemon_secret_base_trainer");
        NetworkHelperImpl.setRegistrar(registrar);
        com.ralvivel.secretbasetrainer.neoforge.network.NeoForgeNetworkHandler.registerPackets();
    }

    /**
     * Register datapack preparable reload listener on any /reload → apply
     * file overrides to datapack-loaded trainers.
     */
    private void onAddReloadListeners(
            net.neoforged.neoforge.event.AddReloadListenerEvent event) {
        // The prepare phase does no work and returns null; all the work happens in apply, after
        // the reload finishes.
        event.addListener(new net.minecraft.server.packs.resources.SimplePreparableReloadListener<Void>() {
            @Override
            protected Void prepare(net.minecraft.server.packs.resources.ResourceManager resourceManager,
                    net.minecraft.util.profiling.ProfilerFiller profiler) {
                return null;
            }

            @Override
            protected void apply(Void ignored,
                    net.minecraft.server.packs.resources.ResourceManager resourceManager,
                    net.minecraft.util.profiling.ProfilerFiller profiler) {
                // The override pass is posted to the server thread through execute. If no server
                // is running it is skipped; the next server start runs it from onServerStarted.
                var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    server.execute(() -> com.ralvivel.secretbasetrainer.config.BattleCloneConfigFileManager
                            .applyFileConfigToLoadedClones(server));
                }
            }
        });
    }

    /**
     * Sync Battle Clone skin when a player starts tracking it.
     */
    private void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking event) {
        // Only server-side players tracking a BattleCloneEntity get a skin sync; every other
        // tracking pair is ignored.
        if (event.getTarget() instanceof com.ralvivel.secretbasetrainer.entity.BattleCloneEntity clone
                && event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            com.ralvivel.secretbasetrainer.skin.ServerSkinManager.syncSkinToPlayer(player, clone);
        }
    }

    /**
     * Clean up skin cache when a player logs out.
     */
    private void onPlayerLoggedOut(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears only the cache entries for the departing player's UUID.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            com.ralvivel.secretbasetrainer.skin.ServerSkinManager.clearPlayerCache(player.getUUID());
        }
    }

    /**
     * The RCTApi instance is created with the mod id before any Cobblemon subscription and is
     * handed to the battle-end registration.
     */
    private void initializeRCTAndListeners() {
        // Initialize RCTApi with our mod ID
        RCTApi rctApi = RCTApi.initInstance("cobblemon_secret_base_trainer");

        // Register battle end listener for trainer management
        registerBattleEndListener(rctApi);

        // Register listeners protecting held items and loot of Battle Clone battles
        registerPokemonDefeatListener();

        // Register battle action listener to track Battle Clone battles
        registerBattleActionListener();

        // Register Battle Clone XP modifier
        registerCloneBattleXpModifier();
    }

    /**
     * Subscribed at HIGHEST priority so that the sets are filled before lower-priority
     * BATTLE_STARTED_PRE handlers run. A clone is recognised by actor display name via
     * getBattleClone, and the first match stops the search, so only that actor's UUID is recorded
     * and at most one timer is created.
     */
    private void registerBattleActionListener() {
        // Track Pokemon in Battle Clone battles for drop protection
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGHEST, event -> {
            try {
                com.cobblemon.mod.common.api.battles.model.PokemonBattle battle = event.getBattle();
                UUID battleId = battle.getBattleId();
                boolean isBattleCloneBattle = false;

                // Check if any Battle Clone is involved
                for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor actor : battle.getActors()) {
                    String actorName = actor.getName().getString();
                    com.ralvivel.secretbasetrainer.entity.BattleCloneEntity battleClone = com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer
                            .getBattleClone(actorName);

                    if (battleClone != null) {
                        isBattleCloneBattle = true;
                        battleCloneBattleIds.add(battleId);
                        battleCloneActorUUIDs.add(actor.getUuid());

                        // Register battle timer for watchdog
                        UUID ownerUUID = battleClone.getOwnerUUID();
                        // A clone without an owner UUID still gets drop, held-item and XP handling
                        // but no timer, so the watchdog never ends its battle.
                        if (ownerUUID != null) {
                            registerBattleTimer(battleId, ownerUUID, actorName);
                            Constants.LOGGER.debug("[BATTLE_CLONE] Registered battle timer for {}", battleId);
                        }
                        break;
                    }
                }

                // If this IS a Battle Clone battle, track all Pokemon participating
                if (isBattleCloneBattle) {
                    // Every actor's Pokémon is added, the challenger's included, not just the
                    // clone's team.
                    for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor actor : battle.getActors()) {
                        for (com.cobblemon.mod.common.battles.pokemon.BattlePokemon battlePokemon : actor
                                .getPokemonList()) {
                            com.cobblemon.mod.common.pokemon.Pokemon effectedPokemon = battlePokemon
                                    .getEffectedPokemon();
                            pokemonInBattleCloneBattles.add(effectedPokemon.getUuid());
                        }
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error tracking Battle Clone in battle start", e);
            }
            // Cobblemon event subscribers are Kotlin functions, so each handler returns Unit.
            return kotlin.Unit.INSTANCE;
        });

        // Cleanup when a battle is fled
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, event -> {
            try {
                com.cobblemon.mod.common.api.battles.model.PokemonBattle battle = event.getBattle();
                boolean wasBattleCloneBattle = battleCloneBattleIds.contains(battle.getBattleId());

                // Unregister battle timer
                unregisterBattleTimer(battle.getBattleId());

                battleCloneBattleIds.remove(battle.getBattleId());
                for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor actor : battle.getActors()) {
                    battleCloneActorUUIDs.remove(actor.getUuid());

                    // Remove Pokemon from tracking if it was a Battle Clone battle
                    if (wasBattleCloneBattle) {
                        for (com.cobblemon.mod.common.battles.pokemon.BattlePokemon battlePokemon : actor
                                .getPokemonList()) {
                            com.cobblemon.mod.common.pokemon.Pokemon pokemon = battlePokemon.getEffectedPokemon();
                            pokemonInBattleCloneBattles.remove(pokemon.getUuid());
                        }
                    }
                }
                Constants.LOGGER.debug("[BATTLE_CLONE] Battle fled, cleaned up timer and tracking");
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error in battle fled listener", e);
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Subscribed at LOWEST priority so it runs after the other victory handlers. The clone is
     * resolved first through the battle-id registry and, failing that, by matching actor names.
     */
    private void registerBattleEndListener(RCTApi rctApi) {
        // Record battle results for Battle Clones and clean up tracking
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.LOWEST, victoryEvent -> {
            try {
                var battle = victoryEvent.getBattle();
                List<BattleActor> winners = victoryEvent.getWinners();
                List<BattleActor> losers = victoryEvent.getLosers();

                // Unregister battle timer first
                unregisterBattleTimer(battle.getBattleId());

                // FIRST: Check if this is a tracked battle
                BattleCloneEntity directClone = com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer
                        .getBattleCloneForBattle(battle.getBattleId());

                // The outcome is decided by whether any PLAYER actor is among the winners. The win
                // branch is checked first, so if players appear on both sides, only challenger
                // wins are recorded.
                if (directClone != null) {
                    boolean playerWon = winners.stream().anyMatch(actor -> actor.getType() == ActorType.PLAYER);
                    boolean playerLost = losers.stream().anyMatch(actor -> actor.getType() == ActorType.PLAYER);

                    if (playerWon) {
                        for (BattleActor winner : winners) {
                            if (winner.getType() == ActorType.PLAYER) {
                                try {
                                    // If the cast or the callback throws, the clone's loss counter
                                    // is incremented directly instead, so the result is still
                                    // counted.
                                    PlayerBattleActor playerActor = (PlayerBattleActor) winner;
                                    ServerPlayer serverPlayer = playerActor.getEntity();
                                    if (serverPlayer != null) {
                                        directClone.onChallengerWin(serverPlayer);
                                    }
                                } catch (Exception e) {
                                    directClone.incrementLosses();
                                }
                            }
                        }
                    } else if (playerLost) {
                        for (BattleActor loser : losers) {
                            if (loser.getType() == ActorType.PLAYER) {
                                try {
                                    PlayerBattleActor playerActor = (PlayerBattleActor) loser;
                                    ServerPlayer serverPlayer = playerActor.getEntity();
                                    if (serverPlayer != null) {
                                        directClone.onChallengerLose(serverPlayer);
                                    }
                                } catch (Exception e) {
                                    directClone.incrementWins();
                                }
                            }
                        }
                    }

                    // The battle-id registry entry is removed only on this branch; the fallback
                    // branch never found one.
                    com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer
                            .unregisterBattleCloneForBattle(battle.getBattleId());
                } else {
                    // Fallback: Check by actor names
                    for (var actor : battle.getActors()) {
                        String actorName = actor.getName().getString();
                        BattleCloneEntity battleClone = com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer
                                .getBattleClone(actorName);

                        if (battleClone != null) {
                            // Winners and losers are matched to this actor by UUID. Neither flag
                            // is set when the actor is on neither list, and then nothing is
                            // recorded.
                            boolean cloneWon = winners.stream().anyMatch(w -> w.getUuid().equals(actor.getUuid()));
                            boolean cloneLost = losers.stream().anyMatch(l -> l.getUuid().equals(actor.getUuid()));

                            if (cloneWon) {
                                for (BattleActor loser : losers) {
                                    if (loser.getType() == ActorType.PLAYER) {
                                        try {
                                            PlayerBattleActor playerActor = (PlayerBattleActor) loser;
                                            ServerPlayer serverPlayer = playerActor.getEntity();
                                            if (serverPlayer != null) {
                                                battleClone.onChallengerLose(serverPlayer);
                                            }
                                        } catch (Exception e) {
                                            battleClone.incrementWins();
                                        }
                                    }
                                }
                            } else if (cloneLost) {
                                for (BattleActor winner : winners) {
                                    if (winner.getType() == ActorType.PLAYER) {
                                        try {
                                            PlayerBattleActor playerActor = (PlayerBattleActor) winner;
                                            ServerPlayer serverPlayer = playerActor.getEntity();
                                            if (serverPlayer != null) {
                                                battleClone.onChallengerWin(serverPlayer);
                                            }
                                        } catch (Exception e) {
                                            battleClone.incrementLosses();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Cleanup battle tracking
                boolean wasBattleCloneBattle = battleCloneBattleIds.contains(battle.getBattleId());

                // The membership was read just above, before this removal, so the Pokémon loop
                // still knows the battle was a clone battle.
                battleCloneBattleIds.remove(battle.getBattleId());
                for (var actor : battle.getActors()) {
                    battleCloneActorUUIDs.remove(actor.getUuid());

                    // Remove Pokemon from tracking if it was a Battle Clone battle
                    if (wasBattleCloneBattle) {
                        for (com.cobblemon.mod.common.battles.pokemon.BattlePokemon battlePokemon : actor
                                .getPokemonList()) {
                            com.cobblemon.mod.common.pokemon.Pokemon pokemon = battlePokemon.getEffectedPokemon();
                            pokemonInBattleCloneBattles.remove(pokemon.getUuid());
                        }
                    }
                }
            } catch (Exception e) {
                // On any exception all three sets are emptied, which also drops tracking for other
                // clone battles still running. The timer map is left as it is.
                Constants.LOGGER.error("[BATTLE_CLONE] Error in BATTLE_VICTORY cleanup", e);
                // Ensure cleanup even on error
                battleCloneBattleIds.clear();
                battleCloneActorUUIDs.clear();
                pokemonInBattleCloneBattles.clear();
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Three HIGHEST-priority handlers: keep held items on tracked Pokémon, cancel loot from
     * Pokémon in clone battles, and clear the held item of ownerless Pokémon that faint.
     */
    private void registerPokemonDefeatListener() {
        // Keep held items on Pokemon in Battle Clone battles via HeldItemEvent.Pre
        CobblemonEvents.HELD_ITEM_PRE.subscribe(Priority.HIGHEST, event -> {
            try {
                com.cobblemon.mod.common.pokemon.Pokemon pokemon = event.getPokemon();
                UUID pokemonUuid = pokemon.getUuid();

                // Check if this Pokemon is in a Battle Clone battle
                boolean isProtected = pokemonInBattleCloneBattles.contains(pokemonUuid);

                // Only a removal with nothing given in return is cancelled; a swap that hands over
                // a new item still goes through.
                if (isProtected) {
                    // Cancel taking the held item away without giving a new one
                    if (event.getReceiving().isEmpty() && !event.getReturning().isEmpty()) {
                        event.cancel();
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error handling held item pre event", e);
            }
            return kotlin.Unit.INSTANCE;
        });

        // Prevent loot drops from defeated Battle Clone Pokemon
        CobblemonEvents.LOOT_DROPPED.subscribe(Priority.HIGHEST, event -> {
            try {
                net.minecraft.world.entity.LivingEntity entity = event.getEntity();

                // Loot is keyed on the entity's battle id against the battle-id set, not on the
                // Pokémon UUID set, so a Pokémon not on the list is still covered while its battle
                // is tracked.
                if (entity instanceof com.cobblemon.mod.common.entity.pokemon.PokemonEntity pokemonEntity) {
                    UUID battleId = pokemonEntity.getBattleId();

                    // Check if this Pokemon is PART OF a Battle Clone battle
                    if (battleId != null && battleCloneBattleIds.contains(battleId)) {
                        // This Pokemon is part of our Battle Clone battle - cancel drops
                        event.cancel();
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error handling loot dropped event", e);
            }
            return kotlin.Unit.INSTANCE;
        });

        // Clear held items of non-player Pokemon fainting in Battle Clone battles
        CobblemonEvents.POKEMON_FAINTED.subscribe(Priority.HIGHEST, event -> {
            try {
                com.cobblemon.mod.common.pokemon.Pokemon pokemon = event.getPokemon();

                // Check if this Pokemon is in a Battle Clone battle
                UUID pokemonUuid = pokemon.getUuid();
                boolean isProtected = pokemonInBattleCloneBattles.contains(pokemonUuid);

                // A held item is cleared only when the Pokémon has a live entity with no owner
                // UUID; owned Pokémon keep their items.
                if (isProtected) {
                    // Get the Pokemon entity
                    com.cobblemon.mod.common.entity.pokemon.PokemonEntity pokemonEntity = pokemon.getEntity();
                    if (pokemonEntity != null) {
                        UUID ownerUUID = pokemonEntity.getOwnerUUID();

                        // ONLY clear held item if it's NOT a player's Pokemon
                        if (ownerUUID == null) {
                            ItemStack currentItem = pokemon.heldItem();
                            if (!currentItem.isEmpty()) {
                                // Clear the held item field directly
                                try {
                                    // getDeclaredField looks only at fields declared on the
                                    // runtime class itself. If it does not find heldItem there, or
                                    // the set fails, swapHeldItem with an empty stack is used
                                    // instead.
                                    java.lang.reflect.Field heldItemField = pokemon.getClass()
                                            .getDeclaredField("heldItem");
                                    heldItemField.setAccessible(true);
                                    heldItemField.set(pokemon, ItemStack.EMPTY);
                                } catch (Exception reflectError) {
                                    // Fallback to swapHeldItem
                                    pokemon.swapHeldItem(ItemStack.EMPTY, false, true);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error handling Pokemon fainted event", e);
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * put replaces any timer already stored for this id, resetting its clock and lastKnownTurn to
     * -1.
     */
    public static void registerBattleTimer(UUID battleId, UUID playerUUID, String cloneName) {
        ACTIVE_BATTLE_TIMERS.put(battleId, new BattleTimerData(battleId, playerUUID, cloneName));
        Constants.LOGGER.debug("Registered battle timer for battle {}", battleId);
    }

    /**
     * Called on victory, flee, stuck-battle ending and from other callers. It is also safe for
     * untracked ids: removing from the map does nothing, and no packet is sent when no music is
     * recorded.
     */
    public static void unregisterBattleTimer(UUID battleId) {
        ACTIVE_BATTLE_TIMERS.remove(battleId);
        // The battle's track is read before untrackBattle drops it; only the client playing it stops.
        String music = com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer.getBattleMusic(battleId);
        var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        // Without a running server no stop packet is sent, but untrackBattle below still runs.
        if (music != null && server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                com.ralvivel.secretbasetrainer.platform.NetworkHelper.sendToClient(player,
                        new com.ralvivel.secretbasetrainer.network.BattleMusicPacket(battleId, music, true));
            }
        }
        com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer.untrackBattle(battleId);
        Constants.LOGGER.debug("Unregistered battle timer for battle {}", battleId);
    }

    /**
     * True only while a timer exists, that is, for owned-clone battles that have not yet been won,
     * fled or ended by the watchdog.
     */
    public static boolean isTrackedBattle(UUID battleId) {
        return ACTIVE_BATTLE_TIMERS.containsKey(battleId);
    }

    /**
     * The multiplier is read from ServerConfig on each XP event, so a change applies to the next
     * gain without a restart.
     */
    private void registerCloneBattleXpModifier() {
        // Modify XP only for Pokemon in Battle Clone battles
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe(Priority.NORMAL, event -> {
            try {
                com.cobblemon.mod.common.pokemon.Pokemon pokemon = event.getPokemon();

                // Check if this Pokemon is in a Battle Clone battle
                if (pokemonInBattleCloneBattles.contains(pokemon.getUuid())) {
                    double multiplier = com.ralvivel.secretbasetrainer.config.ServerConfig.get()
                            .getCloneBattleXpMultiplier();

                    // Modify the XP amount
                    int originalXp = event.getExperience();
                    // Math.round rounds half up: 45 XP at 0.5 gives 22.5, which becomes 23. A
                    // multiplier of 1.0 leaves the amount unchanged.
                    int modifiedXp = (int) Math.round(originalXp * multiplier);
                    event.setExperience(modifiedXp);

                    // Only reductions are logged; multipliers of 1.0 or more change the XP
                    // silently.
                    if (multiplier < 1.0) {
                        Constants.LOGGER.debug("[BATTLE_CLONE] XP modified for clone battle: {} -> {} ({}x multiplier)",
                                originalXp, modifiedXp, multiplier);
                    }
                }
            } catch (Exception e) {
                Constants.LOGGER.error("[BATTLE_CLONE] Error modifying XP for clone battle", e);
            }

            return kotlin.Unit.INSTANCE;
        });

        // Logs the multiplier as it stands at registration; later config changes are not logged
        // here.
        Constants.LOGGER.info("Registered Battle Clone XP modifier (server config: {}x)",
                com.ralvivel.secretbasetrainer.config.ServerConfig.get().getCloneBattleXpMultiplier());
    }
}
