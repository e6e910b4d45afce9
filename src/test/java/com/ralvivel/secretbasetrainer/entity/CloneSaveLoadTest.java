/*
 * Round-trips a fully configured clone through NBT. The clone is set up with battle settings, a
 * cooldown, reward items and commands, dialogue, and a win and loss record. It is then saved with
 * `saveWithoutId`, loaded into a freshly created entity, and compared field by field and as a
 * whole tag.
 */
package com.ralvivel.secretbasetrainer.entity;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class CloneSaveLoadTest {

    @Test
    void everySettingComesBackAfterSaveAndLoad() {
        BattleCloneEntity clone = placeClone(withParty(join("Cynthia", false), pokemon("pikachu", 30), pokemon("charmander", 25)));
        clone.configure(BattleFormat.GEN_9_DOUBLES, true, true, false, true, true, "custom", 50, "hard", true, 3, true,
                "Champion", "cynthia.png", 50, true, false, true, List.of(1), false, List.of(), false, false,
                "theme.ogg", "Champion_1", List.of("gym_8"), "Beat %missing% first", true, 12);
        clone.setBattleCooldownMinutes(30);
        clone.getRewardInventory().setItem(0, new ItemStack(ModContent.BATTLE_CLONE_ITEM.get()));
        // Slot 4 is filled as well as slot 0, so the test checks that a non-first reward slot
        // survives.
        clone.getRewardInventory().setItem(4, new ItemStack(ModContent.BATTLE_CLONE_ITEM.get()));
        clone.setRewardWinCommand("say %player% won");
        clone.setRewardLossCommand("say %player% lost");
        clone.setDialogueConfiguration(List.of(new CloneDialogueEntry("Ready?", List.of(new CloneDialogueOption("Yes", "", true, 0)), true)),
                true, true, 1);
        // Leaves the record at 1 win and 2 losses, two different numbers, so swapped fields would
        // fail.
        clone.incrementWins();
        clone.incrementLosses();
        clone.incrementLosses();

        CompoundTag saved = clone.saveWithoutId(new CompoundTag());
        BattleCloneEntity loaded = ModContent.BATTLE_CLONE_ENTITY.get().create(SERVER.overworld());
        loaded.load(saved);

        // Re-saving the loaded entity and comparing the tag text catches any field that loading
        // drops or changes.
        assertEquals(saved.toString(), loaded.saveWithoutId(new CompoundTag()).toString());
        assertEquals("GEN_9_DOUBLES", loaded.getBattleFormat());
        assertEquals("Champion", loaded.getCloneCustomName());
        // The link id was given as "Champion_1" and comes back lowercased.
        assertEquals("champion_1", loaded.getLinkId());
        assertEquals(List.of("gym_8"), loaded.getRequiredDefeatLinkIds());
        // The cloned team keeps its order, species and levels through the tag.
        assertEquals(List.of("Pikachu", "Charmander"), loaded.getClonedTeam().stream().map(p -> p.getSpecies().getName()).toList());
        assertEquals(30, loaded.getClonedTeam().get(0).getLevel());
        assertFalse(loaded.getRewardInventory().getItem(4).isEmpty());
        assertEquals("say %player% won", loaded.getRewardWinCommand());
        assertEquals("Ready?", loaded.getDialogueEntries().get(0).text());
        assertEquals(1, loaded.getWins());
        assertEquals(2, loaded.getLosses());
        assertEquals(30, loaded.getBattleCooldownMinutes());
        assertEquals(clone.getOwnerUUID(), loaded.getOwnerUUID());
    }
}
