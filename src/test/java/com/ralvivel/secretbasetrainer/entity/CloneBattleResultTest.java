/*
 * Plays battle endings between a challenger and a clone by posting Cobblemon's victory and fled
 * events and ending the battle as Cobblemon would. The checks cover the clone's win and loss
 * counts, reward items taken from its reward inventory, reward commands with %player% filled in,
 * and link progress that unlocks other clones. They also cover cooldowns and clearing the battle
 * tracking kept by both the common and the NeoForge classes. A probe command records the words it
 * runs, so reward commands can be observed.
 */
package com.ralvivel.secretbasetrainer.entity;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.network.DialogueChoicePacket;
import com.ralvivel.secretbasetrainer.neoforge.CobblemonSecretBaseTrainerNeoForge;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class CloneBattleResultTest {
    /** Lines run by the probe command (the stand-in server has no vanilla commands). */
    private static final List<String> PROBE = new CopyOnWriteArrayList<>();

    static {
        // Registers "probe <word>", which appends the word and reports success, so the words
        // reward commands run can be checked.
        SERVER.getCommands().getDispatcher().register(Commands.literal("probe").then(Commands.argument("w", StringArgumentType.word())
                .executes(c -> PROBE.add(StringArgumentType.getString(c, "w")) ? 1 : 0)));
    }

    @Test
    void challengerWinPaysOutAndCreditsTheWin() {
        ServerPlayer owner = withParty(join("ResOwner", false), pokemon("pikachu", 40));
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> { s.cooldown = 5; s.link = "res_gym"; });
        // Fills slots 0 to 3 with reward items; slot 0 is the guaranteed reward and the rest act
        // as bonus rewards.
        for (int slot = 0; slot < 4; slot++) {
            clone.getRewardInventory().setItem(slot, new ItemStack(ModContent.BATTLE_CLONE_ITEM.get()));
        }
        clone.setRewardWinCommand("probe win_%player%");
        ServerPlayer chal = withParty(join("ResWinner", false), pokemon("pikachu", 30));
        PokemonBattle battle = challenge(clone, chal);
        UUID id = battle.getBattleId();
        clone.setDialogueConfiguration(List.of(new CloneDialogueEntry("Well fought!",
                List.of(new CloneDialogueOption("Thanks", "probe thanks_%player%", false, 0)), false)), false, true, 1);
        // Untracking alone must not forget the battle's clone, since the victory handling needs it
        // to find the clone.
        CobblemonSecretBaseTrainer.untrackBattle(id);
        assertSame(clone, CobblemonSecretBaseTrainer.getBattleCloneForBattle(id), "untrackBattle keeps the battle's clone");

        finish(battle, true);

        // A challenger win counts as a loss for the clone.
        assertEquals(1, clone.getLosses());
        assertEquals(0, clone.getWins());
        // One guaranteed item from slot 0 plus one bonus item, so two of the three bonus items
        // remain in slots 1 to 9.
        assertEquals(2, chal.getInventory().items.stream().mapToInt(ItemStack::getCount).sum(), "guaranteed + one bonus");
        assertTrue(clone.getRewardInventory().getItem(0).isEmpty());
        assertEquals(2, IntStream.range(1, 10).filter(i -> !clone.getRewardInventory().getItem(i).isEmpty()).count());
        assertTrue(PROBE.contains("win_ResWinner"));
        assertTrue(CloneLinkProgressSavedData.get(SERVER).hasDefeatedLinkId(chal.getUUID(), "res_gym"));
        assertTrue(clone.isOnCooldown(chal.getUUID()));
        assertNull(CobblemonSecretBaseTrainer.getBattleCloneForBattle(id));
        assertFalse(CobblemonSecretBaseTrainerNeoForge.isTrackedBattle(id));
        assertNull(clone.getCurrentBattleId());
        // Restarting applies the clones file again; the rewards already paid must stay gone, so
        // the file was rewritten after the payout.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(SERVER)); // a restart applies the clones file: spent rewards stay spent
        assertTrue(clone.getRewardInventory().getItem(0).isEmpty());
        assertEquals(2, IntStream.range(1, 10).filter(i -> !clone.getRewardInventory().getItem(i).isEmpty()).count());

        // The victory dialogue opens only after a delay counted in clone ticks.
        for (int tick = 0; tick < 20; tick++) {
            clone.tick(); // the victory dialogue opens after a short delay
        }
        PacketDistributor.setLocalPlayer(chal);
        NetworkHelper.sendToServer(new DialogueChoicePacket(clone.getId(), 0, 0));
        assertTrue(PROBE.contains("thanks_ResWinner"), "victory dialogue open at line 1");
    }

    @Test
    void cloneWinRunsTheLossCommandAndFleeingClearsTracking() {
        ServerPlayer owner = withParty(join("LossOwner", false), pokemon("charmander", 40));
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> {});
        clone.setRewardLossCommand("probe loss_%player%");
        PokemonBattle lost = challenge(clone, withParty(join("ResLoser", false), pokemon("pikachu", 10)));

        finish(lost, false);

        // The clone winning counts as a win for the clone, and the loss command runs for the
        // challenger.
        assertEquals(1, clone.getWins());
        assertEquals(0, clone.getLosses());
        assertTrue(PROBE.contains("loss_ResLoser"));

        PokemonBattle fled = challenge(clone, withParty(join("ResRunner", false), pokemon("pikachu", 10)));
        UUID id = fled.getBattleId();
        assertTrue(CobblemonSecretBaseTrainerNeoForge.isTrackedBattle(id));
        // Fleeing posts BATTLE_FLED for the challenger's actor; after the battle ends, tracking
        // and battle music are gone in both classes.
        CobblemonEvents.BATTLE_FLED.post(new BattleFledEvent(fled, (PlayerBattleActor) fled.getActors().get(0)));
        fled.end();
        assertFalse(CobblemonSecretBaseTrainer.isTrackedBattle(id));
        assertFalse(CobblemonSecretBaseTrainerNeoForge.isTrackedBattle(id));
        assertNull(CobblemonSecretBaseTrainer.getBattleMusic(id));
        // The single count is from the earlier battle; fleeing adds neither a win nor a loss.
        assertEquals(1, clone.getWins() + clone.getLosses(), "fleeing counts for nobody");
    }

    @Test
    void beatingTheLinkedCloneUnlocksTheLockedOne() {
        ServerPlayer gymOwner = withParty(join("GymOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity gym = save(gymOwner, placeClone(gymOwner), s -> s.link = "unlock_gym");
        ServerPlayer lockOwner = withParty(join("LockOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity locked = save(lockOwner, placeClone(lockOwner), s -> s.required = List.of("unlock_gym"));
        ServerPlayer chal = withParty(join("Climber", false), pokemon("charmander", 20));
        // The locked clone needs the "unlock_gym" link, so a challenge before it is beaten starts
        // no battle.
        assertNull(challenge(locked, chal));

        // Winning against the linked clone gives the challenger "unlock_gym", which lets the next
        // challenge start.
        finish(challenge(gym, chal), true);

        PokemonBattle battle = challenge(locked, chal);
        assertNotNull(battle);
        assertEquals(battle.getBattleId(), locked.getCurrentBattleId());
        // Ends the battle so it does not stay tracked after the test.
        battle.end();
    }

    /** Cobblemon's part at the end of a battle: BATTLE_VICTORY, then the battle ends. */
    private static void finish(PokemonBattle battle, boolean challengerWins) {
        // The challenger is always actor 0 and the clone actor 1 in battles started by the
        // challenge helper.
        BattleActor player = battle.getActors().get(0);
        BattleActor clone = battle.getActors().get(1);
        // Posts the victory event with the chosen side as the only winner and the other as the
        // only loser, then ends the battle.
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(battle,
                List.of(challengerWins ? player : clone), List.of(challengerWins ? clone : player)));
        battle.end();
    }
}
