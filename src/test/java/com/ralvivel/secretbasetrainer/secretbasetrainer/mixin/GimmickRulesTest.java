/*
 * Tests whether the clone's AI is offered Terastal or Dynamax in a clone battle, following the
 * clone's settings, and whether a battle that is no longer tracked gets both back. Each fight
 * builds a new owner, clone and challenger through the test host. It then asks the clone's NPC
 * actor on side 2 for a choice. A choice first runs the mixin's head hook by reflection on a
 * moveset that offers both gimmicks. It then runs the AI's own choose on that same moveset, so
 * anything the hook strips shows in the answer.
 */
package com.ralvivel.secretbasetrainer.secretbasetrainer.mixin;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.gitlab.srcmc.rctapi.api.battle.NPCBattleActor;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class GimmickRulesTest {
    /**
     * Shared by every fight so each one joins players under new names.
     */
    private static int count;

    /** A clone battle (fresh clone with a 2-Pokémon team, fresh challenger) seen from the clone's AI. */
    private record Fight(PokemonBattle battle, NPCBattleActor npc) {
        /** The AI's request for the clone's Pokémon in the 1-based slot at the given turn, Tera and Dynamax on offer:
         * the mixin's method runs at the head of choose, then choose itself. */
        String choose(int slot, int turn) throws Exception {
            // Set before the hook runs, because the tests show that whether a gimmick is offered
            // depends on the turn.
            battle.setTurn(turn);
            // slot - 1 turns the 1-based slot into a list index, so slot 2 is the second Pokémon
            // of the clone's team.
            ActiveBattlePokemon active = new ActiveBattlePokemon(npc, npc.getPokemonList().get(slot - 1));
            ShowdownMoveset moveset = new ShowdownMoveset();
            moveset.setMoves(List.of("tackle"));
            moveset.setCanTerastallize("electric");
            moveset.setCanDynamax(true);
            moveset.setMaxMoves(List.of("maxstrike"));
            // Looked up by its exact parameter types, and setAccessible lets the reflective call
            // through whatever its access is.
            Method head = ShowdownActionRequestMixin.class.getDeclaredMethod("blockGimmicksForBattleClone",
                    ActiveBattlePokemon.class, PokemonBattle.class, BattleSide.class, ShowdownMoveset.class,
                    boolean.class, CallbackInfoReturnable.class);
            head.setAccessible(true);
            // Gets the same battle, side and moveset objects as the choose call below, so edits
            // the hook makes to the moveset carry over; the callback is cancellable and named
            // choose.
            head.invoke(new ShowdownActionRequestMixin(), active, battle, battle.getSide2(), moveset, false,
                    new CallbackInfoReturnable<>("choose", true));
            String chosen = npc.getTrainer().getBattleAI().choose(active, battle, battle.getSide2(), moveset, false)
                    .toShowdownString();
            // Checked after every choice: a withdrawn Dynamax offer must come with null Max Moves,
            // and a kept one with its list.
            assertEquals(moveset.getCanDynamax(), moveset.getMaxMoves() != null, "Max Moves go with the Dynamax offer");
            return chosen;
        }
    }

    /** Null slots: no slot restriction. */
    private static Fight fight(String ai, boolean noTera, boolean noDynamax, List<Integer> teraSlots,
            List<Integer> dynamaxSlots) {
        // Pre-increment, so the first fight uses Gimmick1, with players Gimmick1Owner and
        // Gimmick1Chal.
        String name = "Gimmick" + ++count;
        ServerPlayer owner = withParty(join(name + "Owner", false), pokemon("pikachu", 20), pokemon("charmander", 20));
        // The lambda fills the clone's settings before the save. A null slot list turns that slot
        // flag off and stores an empty list. So List.of(2) means only slot 2 may use that gimmick.
        PokemonBattle battle = challenge(save(owner, placeClone(owner), s -> {
            s.ai = ai;
            s.noTera = noTera;
            s.noDynamax = noDynamax;
            s.teraSlots = teraSlots != null;
            s.allowedTera = teraSlots == null ? List.of() : teraSlots;
            s.dynamaxSlots = dynamaxSlots != null;
            s.allowedDynamax = dynamaxSlots == null ? List.of() : dynamaxSlots;
        }), withParty(join(name + "Chal", false), pokemon("pikachu", 20)));
        // Side 2 holds the clone's NPC actor, and side 1 holds the challenger's player actor.
        return new Fight(battle, (NPCBattleActor) battle.getSide2().getActors()[0]);
    }

    @Test
    void untrackedBattleKeepsItsGimmicks() throws Exception {
        Fight fight = fight("Extreme", true, true, null, null);
        // Both flags are on, so the tracked battle gets a plain move.
        assertEquals("move tackle", fight.choose(1, 5));
        // After the flee event the same fight gets Terastal again, even though both flags are
        // still set.
        CobblemonEvents.BATTLE_FLED.post(new BattleFledEvent(fight.battle(),
                (PlayerBattleActor) fight.battle().getSide1().getActors()[0]));
        assertEquals("move tackle terastal", fight.choose(1, 5));
    }

    @Test
    void noTeraNoDynamaxAndAllowedSlotsTurnTheGimmickOff() throws Exception {
        // Each flag removes only its own gimmick. With both offered, the AI names Terastal; with
        // Tera blocked, it takes Dynamax.
        assertEquals("move tackle", fight("Extreme", true, true, null, null).choose(1, 5));
        assertEquals("move tackle dynamax", fight("Extreme", true, false, null, null).choose(1, 5));
        assertEquals("move tackle terastal", fight("Extreme", false, true, null, null).choose(1, 5));

        Fight teraSlot2 = fight("Extreme", false, true, List.of(2), null);
        // Slot 1 is outside the allowed Tera list, so it gets no Terastal; slot 2 is inside it.
        assertEquals("move tackle", teraSlot2.choose(1, 5));
        assertEquals("move tackle terastal", teraSlot2.choose(2, 5));
        assertEquals("move tackle", fight("Extreme", true, false, null, List.of(2)).choose(1, 5));
        assertEquals("move tackle dynamax", fight("Extreme", true, false, null, List.of(2)).choose(2, 5));
    }

    @Test
    void gimmickWaitsForTheDifficultyTurnAndComesOncePerBattle() throws Exception {
        // On Extreme the gimmick is already offered at turn 2.
        assertEquals("move tackle terastal", fight("Extreme", false, true, null, null).choose(1, 2));
        // One fight is reused, so turns 2, 6 and 7 run in order within one battle: none, then the
        // gimmick, then none again.
        Fight easyTera = fight("Easy", false, true, null, null);
        assertEquals("move tackle", easyTera.choose(1, 2), "Easy waits until turn 3 to 6");
        assertEquals("move tackle terastal", easyTera.choose(1, 6));
        assertEquals("move tackle", easyTera.choose(1, 7));
        Fight easyDynamax = fight("Easy", true, false, null, null);
        assertEquals("move tackle", easyDynamax.choose(1, 2));
        assertEquals("move tackle dynamax", easyDynamax.choose(1, 6));
        assertEquals("move tackle", easyDynamax.choose(1, 7));
        Fight leadFirst = fight("Easy", true, false, null, List.of(2));
        // Slot 1 has Tera off and is not in the Dynamax list, so it gets neither. Slot 2 of the
        // same battle is still too early at turn 1 and gets Dynamax at turn 6.
        assertEquals("move tackle", leadFirst.choose(1, 0), "a lead with both off does not fix the battle's choice");
        assertEquals("move tackle", leadFirst.choose(2, 1));
        assertEquals("move tackle dynamax", leadFirst.choose(2, 6));
        assertEquals("move tackle", leadFirst.choose(2, 7));
    }
}
