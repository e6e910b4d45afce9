// Stand-in for the RCT API's NPC battle actor (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.MutableComponent;

/** Named after its trainer; the trainer gives access to the AI. */
public class NPCBattleActor extends BattleActor {
    private final TrainerNPC trainer;

    public NPCBattleActor(TrainerNPC trainer, UUID uuid, List<BattlePokemon> pokemonList) {
        super(uuid, pokemonList);
        this.trainer = trainer;
    }

    public TrainerNPC getTrainer() {
        return trainer;
    }

    @Override
    public MutableComponent getName() {
        return trainer.getName().getComponent();
    }

    @Override
    public ActorType getType() {
        return ActorType.NPC;
    }
}
