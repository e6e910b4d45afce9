// Stand-in for Cobblemon's ActiveBattlePokemon (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

/** One field slot of an actor; the host may switch the Pokémon in it. */
public class ActiveBattlePokemon {
    private final BattleActor actor;
    private BattlePokemon battlePokemon;

    public ActiveBattlePokemon(BattleActor actor, BattlePokemon battlePokemon) {
        this.actor = actor;
        this.battlePokemon = battlePokemon;
    }

    public BattleActor getActor() {
        return actor;
    }

    public BattlePokemon getBattlePokemon() {
        return battlePokemon;
    }

    public void setBattlePokemon(BattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }
}
