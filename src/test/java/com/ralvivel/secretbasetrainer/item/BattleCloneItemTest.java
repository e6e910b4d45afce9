/*
 * Covers placing and copying Battle Clones with the clone item. Placing one gives it the placer as
 * owner and a copy of their party at full health, and leaves the player's own Pokémon unchanged. A
 * player without Pokémon is refused with a message. An operator holding the item can copy a
 * clone's setup onto it, and the next clone placed with that item gets the setup. A non-operator's
 * copy attempt fails and leaves the item unchanged.
 */
package com.ralvivel.secretbasetrainer.item;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BattleCloneItemTest {

    @Test
    void placesACloneWithAHealedCopyOfTheParty() {
        Pokemon pikachu = pokemon("pikachu", 30);
        pikachu.setCurrentHealth(3);
        ServerPlayer owner = withParty(join("Ash", false), pikachu, pokemon("charmander", 12));

        BattleCloneEntity clone = placeClone(owner);

        assertNotNull(clone);
        assertEquals(owner.getUUID(), clone.getOwnerUUID());
        // 9.01 is 3 squared plus a small margin, so the clone must land within 3 blocks of the
        // owner's eyes.
        assertTrue(clone.position().distanceToSqr(owner.getEyePosition(1.0F)) < 9.01);
        List<Pokemon> team = clone.getClonedTeam();
        assertEquals(List.of("Pikachu", "Charmander"), team.stream().map(p -> p.getSpecies().getName()).toList());
        assertEquals(team.get(0).getMaxHealth(), team.get(0).getCurrentHealth());
        assertEquals(3, pikachu.getCurrentHealth(), "the player's own Pokémon is left as it was");
    }

    @Test
    void refusesAPlayerWithoutPokemon() {
        ServerPlayer player = join("Nobody", false);

        assertNull(placeClone(player));
        assertEquals("You need at least one Pokémon to create a Battle Clone!", lastMessage(player));
    }

    @Test
    void operatorCopiesASetupOntoTheItemAndTheNextCloneGetsIt() {
        ServerPlayer owner = withParty(join("Brock", false), pokemon("pikachu", 20));
        BattleCloneEntity source = placeClone(owner);
        source.setRewardWinCommand("say won");
        source.setBattleCooldownMinutes(15);
        ServerPlayer op = withParty(join("Admin", true), pokemon("charmander", 20));
        ItemStack item = new ItemStack(com.ralvivel.secretbasetrainer.registry.ModContent.BATTLE_CLONE_ITEM.get());
        op.setItemInHand(InteractionHand.MAIN_HAND, item);

        // An operator interacting with a clone while holding the item stores that clone's setup on
        // the stack.
        assertEquals(InteractionResult.SUCCESS, source.interact(op, InteractionHand.MAIN_HAND));
        assertTrue(BattleCloneItem.hasCopiedCloneConfig(item));
        // The copied setup's reward command and cooldown carry over, but the owner becomes the
        // operator who placed the clone, not the source clone's owner.
        BattleCloneEntity pasted = placeClone(op);

        assertEquals("say won", pasted.getRewardWinCommand());
        assertEquals(15, pasted.getBattleCooldownMinutes());
        assertEquals(op.getUUID(), pasted.getOwnerUUID());
    }

    @Test
    void nonOperatorCannotCopyASetup() {
        BattleCloneEntity clone = placeClone(withParty(join("Misty", false), pokemon("pikachu", 20)));
        ServerPlayer player = join("Gary", false);
        ItemStack item = new ItemStack(com.ralvivel.secretbasetrainer.registry.ModContent.BATTLE_CLONE_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, item);

        // A non-operator gets FAIL, the item stays without a copied setup, and the player is told
        // that copying needs operator rights.
        assertEquals(InteractionResult.FAIL, clone.interact(player, InteractionHand.MAIN_HAND));
        assertFalse(BattleCloneItem.hasCopiedCloneConfig(item));
        assertEquals(Component.translatable("message.cobblemon-secret-base-trainer.copy_requires_op").getString(), lastMessage(player));
    }
}
