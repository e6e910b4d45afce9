// Stand-in for the RCT API TrainerNPC (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.util.Text;
import net.minecraft.world.entity.LivingEntity;

public class TrainerNPC {
    private final Text name;
    private final Pokemon[] team;
    private final TrainerBag bag;
    private final RCTBattleAI battleAI;
    private final LivingEntity entity;

    public TrainerNPC(Text name, Pokemon[] team, TrainerBag bag, RCTBattleAI battleAI, LivingEntity entity) {
        this.name = name;
        this.team = team;
        this.bag = bag;
        this.battleAI = battleAI;
        this.entity = entity;
    }

    public Text getName() {
        return name;
    }

    public Pokemon[] getTeam() {
        return team;
    }

    public TrainerBag getBag() {
        return bag;
    }

    public RCTBattleAI getBattleAI() {
        return battleAI;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
