/*
 * Checks the watchdog that ends stuck clone battles. Its private `tickWatchdog` is called
 * directly, and the battle's recorded last turn change is pushed back past the timeout. A turn
 * change after that push still counts as progress, and nothing ends while the timeout is turned
 * off. Once a stalled battle is timed out, it is ended and removed from the registry, both
 * tracking layers drop it, and the owner gets a no-penalty message. XP scaling stops along with
 * the tracking. The shared config values are restored in the finally block.
 */
package com.ralvivel.secretbasetrainer.neoforge;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.neoforge.CobblemonSecretBaseTrainerNeoForge.BattleTimerData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class WatchdogTest {

    /** One watchdog tick, as the thread the server start launched runs it every 5 s. */
    private static void tick() throws Exception {
        // `tickWatchdog` is private and static, so it is called by reflection with a null
        // receiver.
        Method tick = CobblemonSecretBaseTrainerNeoForge.class.getDeclaredMethod("tickWatchdog", MinecraftServer.class);
        tick.setAccessible(true);
        tick.invoke(null, SERVER);
    }

    /** Moves the battle's last turn change back past the configured timeout. */
    @SuppressWarnings("unchecked")
    private static void stall(UUID battleId) throws Exception {
        Field timers = CobblemonSecretBaseTrainerNeoForge.class.getDeclaredField("ACTIVE_BATTLE_TIMERS");
        timers.setAccessible(true);
        BattleTimerData timer = ((Map<UUID, BattleTimerData>) timers.get(null)).get(battleId);
        // Sets the time to timeout plus 5 seconds ago. With the default 90-second timeout, that is
        // 95,000 ms before now.
        timer.lastTurnChangeTime = System.currentTimeMillis() - (ServerConfig.get().getStuckBattleTimeoutSeconds() + 5) * 1000L;
    }

    @Test
    void stuckCloneBattleIsEndedAndTheOwnerToldOnlyWhileTheTimeoutIsOn() throws Exception {
        ServerPlayer owner = withParty(join("DogOwner", false), pokemon("pikachu", 20));
        Pokemon mine = pokemon("charmander", 20);
        PokemonBattle battle = challenge(save(owner, placeClone(owner), s -> {}), withParty(join("DogChal", false), mine));
        UUID id = battle.getBattleId();
        ServerConfig config = ServerConfig.get();
        boolean wasOn = config.isStuckBattleTimeoutEnabled();
        double multiplier = config.getCloneBattleXpMultiplier();
        try {
            config.setStuckBattleTimeoutEnabled(true);
            assertTrue(CobblemonSecretBaseTrainerNeoForge.isTrackedBattle(id));
            tick();
            stall(id);
            // The stalled time alone would end the battle, but the turn moved to 1, so the next
            // tick counts it as progress.
            battle.setTurn(1);
            tick();
            assertNotNull(BattleRegistry.getBattle(id), "a new turn restarts the clock");

            config.setStuckBattleTimeoutEnabled(false);
            // A stalled battle with the timeout off stays both in the registry and tracked.
            stall(id);
            tick();
            assertNotNull(BattleRegistry.getBattle(id), "nothing ends while the timeout is off");
            assertTrue(CobblemonSecretBaseTrainerNeoForge.isTrackedBattle(id));

            config.setStuckBattleTimeoutEnabled(true);
            stall(id);
            tick();
            // With the timeout on again and no turn change, the tick ends the battle and takes it
            // out of the registry.
            assertNull(BattleRegistry.getBattle(id));
            assertTrue(battle.getEnded());
            assertEquals("§c⚠ Battle ended - the battle got stuck (likely an AI error). No penalty.", lastMessage(owner));
            assertFalse(CobblemonSecretBaseTrainerNeoForge.isTrackedBattle(id));
            assertFalse(CobblemonSecretBaseTrainer.isTrackedBattle(id));
            // Even at multiplier 0.5, the XP stays at 37, because scaling applies only to battles
            // that are still tracked.
            config.setCloneBattleXpMultiplier(0.5);
            assertEquals(37, CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.post(new ExperienceGainedEvent.Pre(mine, 37)).getExperience(),
                    "no clone-battle XP once the battle is over");
        } finally {
            config.setStuckBattleTimeoutEnabled(wasOn);
            config.setCloneBattleXpMultiplier(multiplier);
        }
    }
}
