// Stand-in for the RCT API battle manager (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Builds the battle (players on side 1, NPCs on side 2), posts BATTLE_STARTED_PRE and, unless it
 * is cancelled, registers it. Returns the battle id, or null when cancelled.
 */
public class BattleManager {
    public UUID startBattle(List<TrainerPlayer> players, List<TrainerNPC> npcs, Supplier<BattleFormat> format, BattleRules rules) {
        BattleFormat battleFormat = format.get();
        int level = battleFormat.getAdjustLevel();
        List<BattleActor> side1 = new ArrayList<>();
        for (TrainerPlayer trainer : players) {
            List<BattlePokemon> team = new ArrayList<>();
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(trainer.getPlayer())) {
                if (rules.healPlayers()) {
                    pokemon.heal();
                }
                team.add(battlePokemon(pokemon, rules.adjustPlayerLevels() ? level : 0, false));
            }
            side1.add(new PlayerBattleActor(trainer.getPlayer(), team));
        }
        List<BattleActor> side2 = new ArrayList<>();
        for (TrainerNPC trainer : npcs) {
            List<BattlePokemon> team = new ArrayList<>();
            for (Pokemon pokemon : trainer.getTeam()) {
                team.add(battlePokemon(pokemon, rules.adjustNPCLevels() ? level : 0, true));
            }
            UUID uuid = trainer.getEntity() != null ? trainer.getEntity().getUUID() : UUID.randomUUID();
            side2.add(new NPCBattleActor(trainer, uuid, team));
        }
        PokemonBattle battle = new PokemonBattle(battleFormat,
                new BattleSide(side1.toArray(new BattleActor[0])), new BattleSide(side2.toArray(new BattleActor[0])));
        if (CobblemonEvents.BATTLE_STARTED_PRE.post(new BattleStartedPreEvent(battle)).isCanceled()) {
            return null;
        }
        BattleRegistry.register(battle);
        return battle.getBattleId();
    }

    /** An NPC's Pokémon, or one whose level the battle sets, fights as a copy (same uuid). */
    private static BattlePokemon battlePokemon(Pokemon pokemon, int level, boolean copy) {
        if (!copy && level <= 0) {
            return new BattlePokemon(pokemon, pokemon);
        }
        Pokemon effected = new Pokemon().copyFrom(pokemon);
        if (level > 0) {
            effected.setLevel(level);
            effected.heal();
        }
        return new BattlePokemon(pokemon, effected);
    }
}
