// Stand-in for Cobblemon's PlayerBattleActor (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public class PlayerBattleActor extends BattleActor {
    private final ServerPlayer player;

    public PlayerBattleActor(ServerPlayer player, List<BattlePokemon> pokemonList) {
        super(player.getUUID(), pokemonList);
        this.player = player;
    }

    /**
     * Gives the player passed in, whereas Cobblemon's actor looks the player up by UUID, which
     * gives null once the player is offline.
     */
    public ServerPlayer getEntity() {
        return player;
    }

    @Override
    public MutableComponent getName() {
        return Component.literal(player.getName().getString());
    }

    @Override
    public ActorType getType() {
        return ActorType.PLAYER;
    }
}
