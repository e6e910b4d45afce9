// Stand-in for the RCT API battle AI (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.gitlab.srcmc.rctapi.api.ai.config.RCTBattleAIConfig;

/**
 * A plain decider: on a forced switch (or no moves) the first healthy benched Pokémon, else the
 * first move, with the gimmick the moveset still offers (Tera before Dynamax).
 */
public class RCTBattleAI {
    private final RCTBattleAIConfig config;

    public RCTBattleAI(RCTBattleAIConfig config) {
        this.config = config;
    }

    public RCTBattleAIConfig getConfig() {
        return config;
    }

    public ShowdownActionResponse choose(ActiveBattlePokemon pkmn, PokemonBattle battle, BattleSide side,
            ShowdownMoveset moveset, boolean forceSwitch) {
        if (forceSwitch || moveset == null || moveset.getMoves().isEmpty()) {
            BattleActor actor = pkmn.getActor();
            for (BattlePokemon candidate : actor.getPokemonList()) {
                boolean active = actor.getActivePokemon().stream().anyMatch(a -> a.getBattlePokemon() == candidate);
                if (!active && !candidate.getEffectedPokemon().isFainted()) {
                    return ShowdownActionResponse.switchTo(candidate.getUuid());
                }
            }
            return ShowdownActionResponse.pass();
        }
        String teraType = moveset.getCanTerastallize();
        String gimmick = teraType != null && !teraType.isEmpty() ? "terastal" : moveset.getCanDynamax() ? "dynamax" : null;
        return ShowdownActionResponse.move(moveset.getMoves().get(0), gimmick);
    }
}
