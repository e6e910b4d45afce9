/*
 * Checks what the server-stopping event does to clone battles. A Pokémon entity in a tracked clone
 * battle is removed, while an idle entity stays. The battle is no longer tracked, so its loot is
 * no longer cancelled, and the watchdog flag goes false. The starting event is posted afterwards,
 * and it sets the flag back to true.
 */
package com.ralvivel.secretbasetrainer.neoforge;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

class ServerStopTest {

    @Test
    void stoppingDiscardsBattlingPokemonClearsTrackingAndStopsTheWatchdog() throws Exception {
        ServerPlayer owner = withParty(join("StopOwner", false), pokemon("pikachu", 20));
        PokemonBattle battle = challenge(save(owner, placeClone(owner), s -> {}),
                withParty(join("StopChal", false), pokemon("charmander", 20)));
        UUID id = battle.getBattleId();
        // The entity wraps the clone's first Pokémon and gets the battle id. This makes it count
        // as battling in that clone battle, unlike the idle entity.
        PokemonEntity inBattle = new PokemonEntity(SERVER.overworld(),
                battle.getSide2().getActors()[0].getPokemonList().get(0).getEffectedPokemon());
        inBattle.setBattleId(id);
        PokemonEntity idle = new PokemonEntity(SERVER.overworld(), pokemon("pikachu", 5));
        SERVER.overworld().addFreshEntity(inBattle);
        SERVER.overworld().addFreshEntity(idle);
        // `watchdogRunning` is a private static flag, read by reflection on a null receiver.
        Field running = CobblemonSecretBaseTrainerNeoForge.class.getDeclaredField("watchdogRunning");
        running.setAccessible(true);
        assertTrue(CobblemonSecretBaseTrainerNeoForge.isTrackedBattle(id));
        assertTrue(CobblemonEvents.LOOT_DROPPED.post(new LootDroppedEvent(inBattle)).isCanceled());
        assertTrue(running.getBoolean(null));
        try {
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(SERVER));

            // The stop removes only entities tied to the clone battle; the idle Pokémon stays.
            assertTrue(inBattle.isRemoved());
            assertFalse(idle.isRemoved());
            assertFalse(CobblemonSecretBaseTrainerNeoForge.isTrackedBattle(id));
            assertFalse(CobblemonEvents.LOOT_DROPPED.post(new LootDroppedEvent(inBattle)).isCanceled(),
                    "the battle is no longer a clone battle");
            assertFalse(running.getBoolean(null));
        } finally {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(SERVER)); // the server is shared: start it again
        }
        // Posting the starting event set the flag back to true.
        assertTrue(running.getBoolean(null));
    }
}
