/*
 * Exercises the dialogue editor reached from the config screen and the runtime dialogue a player
 * clicks through. A throwaway server command, dlgprobe, records each word it runs with in PROBE,
 * which shows that option commands run with %player% replaced by the player's name. One test
 * builds a three-line dialogue as an operator and then plays it as a regular player. The other
 * shows that a non-operator's edit and test packets change nothing, and that the editor's mode
 * decides which list is saved.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.DialogueChoicePacket;
import com.ralvivel.secretbasetrainer.network.DialogueConfigPacket;
import com.ralvivel.secretbasetrainer.network.TestDialoguePacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

/** J13: the dialogue editor (Save, Test) and the runtime dialogue a player clicks through. */
class DialogueScreensTest {
    private static final String K = "gui.cobblemon-secret-base-trainer.config.", E = "gui.cobblemon-secret-base-trainer.dialogue_editor.";
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * PROBE holds every word in run order, duplicates included, so the number of times a command
     * ran can be counted.
     */
    private static final List<String> PROBE = new CopyOnWriteArrayList<>();

    static {
        // The command is registered once, when the class loads. Each run appends its single word
        // argument to PROBE and returns 1.
        SERVER.getCommands().getDispatcher().register(Commands.literal("dlgprobe").then(Commands.argument("w", StringArgumentType.word())
                .executes(c -> PROBE.add(StringArgumentType.getString(c, "w")) ? 1 : 0)));
    }

    /** Moves the mouse onto the open screen's button with that text and clicks. */
    private static void click(String label) {
        AbstractWidget b = widget(label);
        // Clicking one pixel inside the button's corner goes through the screen's own mouse
        // handling rather than calling onPress directly.
        MC.screen.mouseClicked(b.getX() + 1, b.getY() + 1, 0);
    }

    /**
     * Boxes 0, 1 and 2 on the current page are the line text, the first option's label and that
     * option's command.
     */
    private static void fill(String line, String option, String command) {
        type(boxes().get(0), line);
        type(boxes().get(1), option);
        type(boxes().get(2), command);
    }

    @Test
    void operatorWritesTheDialogueAndAPlayerTalksThroughIt() {
        ServerPlayer op = withParty(join("DlgOp", true), pokemon("charmander", 20));
        BattleCloneEntity clone = save(op, placeClone(op), s -> {});
        rightClick(op, clone);
        press(K + "dialogues");
        assertInstanceOf(BattleCloneDialogueEditorScreen.class, MC.screen);
        fill("Welcome, stranger!", "Hi", "dlgprobe hi_%player%");
        MC.screen.children().stream().filter(c -> c instanceof Checkbox).map(c -> (Checkbox) c).findFirst().orElseThrow().onPress();
        press(E + "add");
        fill("Ready to battle?", "Fight", "");
        press(E + "off"); // option 1 starts the battle
        // Boxes 3 and 4 belong to a second option on the same line.
        type(boxes().get(3), "Later");
        type(boxes().get(4), "dlgprobe later_%player%");
        press(E + "add");
        fill("Come back later.", "Bye", "dlgprobe bye_%player%");
        press(E + "prev");
        press(E + "prev");
        // The jump button starts with the text 0, and three presses take it to 3, which is stored
        // as the Hi option's target.
        Button jump = widget("0");
        for (int i = 0; i < 3; i++) jump.onPress(); // line 1's option jumps to line 3
        press(E + "save");
        // Fight is stored with an empty command and the battle flag, and every other option keeps
        // a jump of 0.
        assertEquals(List.of(
                new CloneDialogueEntry("Welcome, stranger!", List.of(new CloneDialogueOption("Hi", "dlgprobe hi_%player%", false, 3)), true),
                new CloneDialogueEntry("Ready to battle?", List.of(new CloneDialogueOption("Fight", "", true, 0),
                        new CloneDialogueOption("Later", "dlgprobe later_%player%", false, 0)), false),
                new CloneDialogueEntry("Come back later.", List.of(new CloneDialogueOption("Bye", "dlgprobe bye_%player%", false, 0)), false)),
                clone.getDialogueEntries());
        press(E + "test");
        assertInstanceOf(BattleCloneDialogueRuntimeScreen.class, MC.screen);
        widget("Hi"); // the operator sees line 1

        ServerPlayer player = withParty(join("DlgPlayer", false), pokemon("pikachu", 10));
        MC.setLocalPlayer(player);
        clone.interact(player, InteractionHand.MAIN_HAND);
        assertInstanceOf(BattleCloneDialogueRuntimeScreen.class, MC.screen);
        click("Hi"); // the first click only reveals the text
        assertTrue(shown().contains("Welcome, stranger!"));
        assertFalse(PROBE.contains("hi_DlgPlayer"));
        click("Hi");
        assertTrue(PROBE.contains("hi_DlgPlayer"));
        // The reply (line 3) arrives here inside the press, so the pressed screen's own close shuts it at
        // once; the player answers line 3 with the packet its Bye button sends.
        NetworkHelper.sendToServer(new DialogueChoicePacket(clone.getId(), 2, 0));
        assertTrue(PROBE.contains("bye_DlgPlayer"), "jumped over line 2 to line 3");

        clone.interact(player, InteractionHand.MAIN_HAND); // the once-per-player greeting is skipped now
        for (int i = 0; i < 10; i++) MC.tick();
        assertTrue(shown().containsAll(List.of("Ready to battle?",
                Component.translatable("gui.cobblemon-secret-base-trainer.dialogue.header", clone.getBattleName(), 2, 3).getString())));
        click("Later");
        NetworkHelper.sendToServer(new DialogueChoicePacket(clone.getId(), 2, 0));
        assertTrue(PROBE.contains("later_DlgPlayer"));
        assertEquals(1, PROBE.stream().filter("bye_DlgPlayer"::equals).count(), "Later ended the dialogue");
        // Later carries no battle flag, so no battle exists yet.
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(player));

        clone.interact(player, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 10; i++) MC.tick();
        // Fight carries the battle flag and starts a battle directly from the click.
        click("Fight");
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        assertNotNull(battle);
        battle.end();
    }

    @Test
    void onlyAnOperatorSavesOrTestsAndTheModeChoosesTheList() {
        ServerPlayer owner = withParty(join("DlgOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> {});
        List<CloneDialogueEntry> hello = List.of(new CloneDialogueEntry("Hello", List.of(), false));
        clone.setDialogueConfiguration(hello, false);
        rightClick(owner, clone);
        // The owner is not an operator, so the Dialogues button is disabled.
        assertFalse(((AbstractWidget) widget(K + "dialogues")).active);
        // Packets sent anyway from this client leave the entries and the battle-after-dialogue
        // flag as they were, and open no runtime screen.
        NetworkHelper.sendToServer(new DialogueConfigPacket(clone.getId(), false, true, false, 1, false, 1,
                List.of(new DialogueConfigPacket.DialogueEntryData("Hacked", List.of(), false))));
        NetworkHelper.sendToServer(new TestDialoguePacket(clone.getId(), false));
        assertEquals(hello, clone.getDialogueEntries());
        assertFalse(clone.isStartBattleAfterDialogue());
        assertInstanceOf(BattleCloneConfigScreen.class, MC.screen, "no dialogue opened");

        rightClick(join("DlgAdmin", true), clone);
        press(K + "dialogues");
        // Switching the mode makes Save write the line-of-sight list, while the interact list
        // keeps hello.
        press(E + "mode_button.interact");
        type(boxes().get(0), "Halt!");
        press(E + "save");
        assertEquals(List.of(new CloneDialogueEntry("Halt!", List.of(), false)), clone.getLineOfSightDialogueEntries());
        assertEquals(hello, clone.getDialogueEntries());
    }
}
