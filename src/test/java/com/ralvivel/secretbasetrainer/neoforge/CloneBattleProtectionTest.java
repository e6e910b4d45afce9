/*
 * Checks what a clone battle changes in Cobblemon's events, using both sides' Pokémon and a
 * Pokémon outside any clone battle. Taking a held item off is cancelled for Pokémon in the battle,
 * and the clone's Pokémon drops no loot. When a Pokémon faints, only the clone's Pokémon loses its
 * held item. The challenger's experience is scaled by the configured multiplier. The outsider is
 * left alone by every rule.
 */
package com.ralvivel.secretbasetrainer.neoforge;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class CloneBattleProtectionTest {

    private static ItemStack item() {
        return new ItemStack(ModContent.BATTLE_CLONE_ITEM.get());
    }

    private static Pokemon holding(Pokemon pokemon) {
        pokemon.swapHeldItem(item(), false, false);
        return pokemon;
    }

    /**
     * A pre-event whose new item is EMPTY stands for taking the held item off. Its cancelled flag
     * tells whether the item is kept.
     */
    private static boolean takeCancelled(Pokemon p) {
        return CobblemonEvents.HELD_ITEM_PRE.post(new HeldItemEvent.Pre(ItemStack.EMPTY, p.heldItem(), false, p)).isCanceled();
    }

    /** Sends the Pokémon out in the given battle and lets it drop loot. */
    private static boolean lootCancelled(Pokemon p, UUID battleId) {
        PokemonEntity entity = new PokemonEntity(SERVER.overworld(), p);
        entity.setBattleId(battleId);
        // Loot is checked by the entity's battle id, so `lootCancelled` works only for an entity
        // whose id names a clone battle.
        return CobblemonEvents.LOOT_DROPPED.post(new LootDroppedEvent(entity)).isCanceled();
    }

    @Test
    void cloneBattleKeepsItemsCancelsLootClearsNpcItemsAndScalesXp() {
        ServerPlayer owner = withParty(join("ProtOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> {});
        Pokemon mine = holding(pokemon("charmander", 20));
        PokemonBattle battle = challenge(clone, withParty(join("ProtChal", false), mine));
        assertNotNull(battle);
        // Side 2's first actor is the clone, and this is its first Pokémon.
        Pokemon npc = holding(battle.getSide2().getActors()[0].getPokemonList().get(0).getEffectedPokemon());
        Pokemon outsider = holding(pokemon("pikachu", 20));

        assertTrue(takeCancelled(npc));
        assertTrue(takeCancelled(mine));
        // Swapping in a non-empty item is not cancelled, even for the clone's Pokémon. Only
        // removal is blocked.
        assertFalse(CobblemonEvents.HELD_ITEM_PRE.post(new HeldItemEvent.Pre(item(), npc.heldItem(), false, npc)).isCanceled(),
                "a swap for a new item goes through");
        assertFalse(takeCancelled(outsider));

        assertTrue(lootCancelled(npc, battle.getBattleId()));
        // An entity in a random, untracked battle drops its loot as normal.
        assertFalse(lootCancelled(outsider, UUID.randomUUID()));

        // A faint is posted for each of the three Pokémon; only the clone's Pokémon loses its
        // item.
        for (Pokemon p : new Pokemon[] {npc, mine, outsider}) {
            CobblemonEvents.POKEMON_FAINTED.post(new PokemonFaintedEvent(p));
        }
        assertTrue(npc.heldItem().isEmpty());
        assertFalse(mine.heldItem().isEmpty(), "a player's Pokémon keeps its item");
        assertFalse(outsider.heldItem().isEmpty());

        // The multiplier lives in the shared server config, so it is saved here and restored in
        // the finally block.
        double multiplier = ServerConfig.get().getCloneBattleXpMultiplier();
        ServerConfig.get().setCloneBattleXpMultiplier(0.5);
        try {
            // 37 × 0.5 = 18.5, which comes back as 19 for the challenger. The outsider's 37 is
            // left as it is.
            assertEquals(19, CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.post(new ExperienceGainedEvent.Pre(mine, 37)).getExperience());
            assertEquals(37, CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.post(new ExperienceGainedEvent.Pre(outsider, 37)).getExperience());
        } finally {
            ServerConfig.get().setCloneBattleXpMultiplier(multiplier);
        }
    }
}
