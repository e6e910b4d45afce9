/*
 * Checks that a clone with line of sight on and range 6 challenges only a player who is both in
 * front of it and within range. A player behind, one 10 blocks ahead and one off to the side all
 * stay out of battle, while one 4 blocks ahead is challenged on the next tick. Once line-of-sight
 * dialogue is set, the challenge waits until the spotted player answers it through a
 * `DialogueChoicePacket`.
 */
package com.ralvivel.secretbasetrainer.entity;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.network.DialogueChoicePacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class LineOfSightTest {

    @Test
    void cloneChallengesOnlyAPlayerInItsConeAndRange() {
        ServerPlayer owner = withParty(join("SightOwner", false), pokemon("pikachu", 40));
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> { s.lineOfSight = true; s.range = 6; });
        clone.setPos(4000, 64, 4000); // away from other tests' players
        double yaw = Math.toRadians(clone.getYRot());
        // Unit vector of the clone's facing from its yaw, with yaw 0 facing +Z. For example, yaw
        // 90° gives (-1, 0, 0).
        Vec3 ahead = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        ServerPlayer behind = standAt(clone, ahead.scale(-3), "SightBehind");
        ServerPlayer far = standAt(clone, ahead.scale(10), "SightFar");
        // `(ahead.z, 0, -ahead.x)` is `ahead` turned a quarter-turn in the horizontal plane. With
        // yaw 0 the player stands at (2, 0, 3) from the clone, about 3.6 blocks away and so inside
        // range 6. Only the angle can rule this player out.
        ServerPlayer aside = standAt(clone, ahead.scale(3).add(ahead.z * 2, 0, -ahead.x * 2), "SightAside");
        // A single tick is enough for the clone to scan and, when it finds a player, start the
        // challenge.
        clone.tick();
        assertNull(battleOf(behind));
        assertNull(battleOf(far));
        assertNull(battleOf(aside));

        ServerPlayer seen = standAt(clone, ahead.scale(4), "SightSeen");
        clone.tick();
        PokemonBattle battle = battleOf(seen);
        assertNotNull(battle);
        assertEquals(battle.getBattleId(), clone.getCurrentBattleId());
        battle.end();

        clone.setLineOfSightDialogueConfiguration(List.of(new CloneDialogueEntry("Halt!",
                List.of(new CloneDialogueOption("Fight", "", false, 0)), false)));
        // The talker stands 2 blocks ahead, inside both the cone and the range, so only the
        // dialogue holds the battle back.
        ServerPlayer talker = standAt(clone, ahead.scale(2), "SightTalker");
        clone.tick();
        assertNull(battleOf(talker), "the line-of-sight dialogue comes first");
        PacketDistributor.setLocalPlayer(talker);
        NetworkHelper.sendToServer(new DialogueChoicePacket(clone.getId(), 0, 0));
        assertNotNull(battleOf(talker), "the battle follows the dialogue");
        battleOf(talker).end();
        // Removes the clone from the world once the checks are done.
        clone.discard();
    }

    /**
     * Joins a player with one level-10 Charmander and places them at the clone's position plus
     * `offset`.
     */
    private static ServerPlayer standAt(BattleCloneEntity clone, Vec3 offset, String name) {
        ServerPlayer player = withParty(join(name, false), pokemon("charmander", 10));
        player.setPos(clone.position().add(offset));
        return player;
    }

    private static PokemonBattle battleOf(ServerPlayer player) {
        return BattleRegistry.getBattleByParticipatingPlayer(player);
    }
}
