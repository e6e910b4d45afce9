// Stand-in for Cobblemon's PokemonBattle (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** No engine: the host sets turns and posts results; end() only closes the battle. */
public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final BattleSide side1;
    private final BattleSide side2;
    private int turn;
    private boolean ended;

    public PokemonBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        this.format = format;
        this.side1 = side1;
        this.side2 = side2;
        int slots = format.getBattleType().slotsPerActor();
        for (BattleActor actor : getActors()) {
            for (BattlePokemon p : actor.getPokemonList()) {
                if (actor.getActivePokemon().size() < slots && !p.getEffectedPokemon().isFainted()) {
                    actor.getActivePokemon().add(new ActiveBattlePokemon(actor, p));
                }
            }
        }
    }

    public UUID getBattleId() {
        return battleId;
    }

    public BattleFormat getFormat() {
        return format;
    }

    public BattleSide getSide1() {
        return side1;
    }

    public BattleSide getSide2() {
        return side2;
    }

    public List<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(List.of(side1.getActors()));
        actors.addAll(List.of(side2.getActors()));
        return actors;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public boolean getEnded() {
        return ended;
    }

    public void end() {
        ended = true;
        BattleRegistry.unregister(battleId);
    }
}
