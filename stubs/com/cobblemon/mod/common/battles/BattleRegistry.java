// Stand-in for Cobblemon's BattleRegistry (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

/** Open battles by id. The mod calls it both statically and through Cobblemon.INSTANCE.getBattleRegistry(). */
public class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    public static PokemonBattle getBattle(UUID battleId) {
        // A null id gives null in this stub, while Cobblemon's getBattle takes a non-null UUID.
        return battleId == null ? null : BATTLES.get(battleId);
    }

    public static PokemonBattle getBattleByParticipatingPlayer(ServerPlayer player) {
        for (PokemonBattle battle : BATTLES.values()) {
            for (BattleActor actor : battle.getActors()) {
                if (actor instanceof PlayerBattleActor && actor.getUuid().equals(player.getUUID())) {
                    return battle;
                }
            }
        }
        return null;
    }

    public static void register(PokemonBattle battle) {
        BATTLES.put(battle.getBattleId(), battle);
    }

    public static void unregister(UUID battleId) {
        BATTLES.remove(battleId);
    }

    public static Collection<PokemonBattle> getBattles() {
        return new ArrayList<>(BATTLES.values());
    }
}
