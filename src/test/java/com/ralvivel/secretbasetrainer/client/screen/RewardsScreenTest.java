/*
 * Opens a clone's reward menu from the config screen's Rewards button, builds the client screen
 * from the menu the server opened, and then drives both. Items are shift-clicked into the clone's
 * reward container, and the win and loss commands are typed and saved. One test follows an
 * operator through stocking, saving, and a restart that reloads the clones file. The other shows
 * that a stranger cannot open the menu, the owner can open it but cannot edit commands, and only
 * an operator's command packet is applied.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;
import com.ralvivel.secretbasetrainer.network.OpenRewardsPacket;
import com.ralvivel.secretbasetrainer.network.UpdateRewardCommandPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

/** J14: the config screen's Rewards opens the reward menu on both sides; the commands are edited in its screen. */
class RewardsScreenTest {
    private static final String K = "gui.cobblemon-secret-base-trainer.config.", R = "gui.cobblemon-secret-base-trainer.rewards.";
    private static final Minecraft MC = Minecraft.getInstance();

    /** Rewards on the config screen; then the client builds the screen from the menu the server opened, as the game does. */
    private static BattleCloneRewardsScreen openRewards(ServerPlayer player, BattleCloneEntity clone) {
        rightClick(player, clone);
        press(K + "rewards");
        // The screen is built from the container id and extra data of the menu now open for that
        // player, so it refers to the same clone, as the getEntityId check confirms.
        return (BattleCloneRewardsScreen) MenuScreens.create(ModContent.BATTLE_CLONE_REWARDS_MENU.get(), MC,
                player.containerMenu.containerId, Component.translatable(K + "rewards"), player.getLastMenuData());
    }

    @Test
    void operatorStocksTheRewardsAndSetsTheCommands() {
        ServerPlayer op = withParty(join("RwOp", true), pokemon("pikachu", 20));
        BattleCloneEntity clone = save(op, placeClone(op), s -> {});
        BattleCloneRewardsScreen screen = openRewards(op, clone);
        BattleCloneRewardsMenu menu = assertInstanceOf(BattleCloneRewardsMenu.class, op.containerMenu);
        SimpleContainer rewards = clone.getRewardInventory();
        // There are 46 slots: the first 10 are the clone's reward inventory, and 36 follow them.
        assertEquals(46, menu.slots.size());
        IntStream.range(0, 10).forEach(i -> assertSame(rewards, menu.slots.get(i).container));
        Slot guaranteed = menu.slots.get(0);
        // Slot 0 holds the guaranteed reward and sits at 80,20.
        assertEquals(80, guaranteed.x);
        assertEquals(20, guaranteed.y);
        assertEquals(clone.getId(), screen.getMenu().getEntityId());

        op.getInventory().setItem(9, new ItemStack(ModContent.BATTLE_CLONE_ITEM.get()));
        op.getInventory().setItem(10, new ItemStack(ModContent.BATTLE_CLONE_ITEM.get()));
        // Menu slots 10 and 11 hold inventory slots 9 and 10, as their emptying shows.
        // Shift-clicking fills reward slot 0 first, then slot 1.
        menu.quickMoveStack(op, 10); // shift-click on the first inventory slots
        menu.quickMoveStack(op, 11);
        assertFalse(rewards.getItem(0).isEmpty(), "guaranteed slot first");
        assertFalse(rewards.getItem(1).isEmpty());
        assertTrue(op.getInventory().getItem(9).isEmpty() && op.getInventory().getItem(10).isEmpty());

        type(boxes().get(0), "give %player% diamond");
        type(boxes().get(1), "say gg");
        // The first checkbox makes the win command run once per player.
        MC.screen.children().stream().filter(c -> c instanceof Checkbox).map(c -> (Checkbox) c).findFirst().orElseThrow().onPress();
        // The screen is ticked once before Save is checked for being active.
        MC.tick();
        Button save = widget(R + "command_save");
        assertTrue(save.active);
        // Save is reached with a real mouse click inside the button.
        MC.screen.mouseClicked(save.getX() + 1, save.getY() + 1, 0);
        assertEquals("give %player% diamond", clone.getRewardWinCommand());
        assertEquals("say gg", clone.getRewardLossCommand());
        assertTrue(clone.isRewardWinCommandOnePerPlayer());
        assertEquals("Reward commands saved", lastMessage(op));
        menu.quickMoveStack(op, 0); // the guaranteed reward taken out again, then the menu closed
        screen.onClose();
        assertSame(op.inventoryMenu, op.containerMenu);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(SERVER)); // a restart applies the clones file
        // After the reload, reward slot 0 is empty and slot 1 still holds its item, matching the
        // inventory as it was when the menu closed.
        assertTrue(rewards.getItem(0).isEmpty());
        assertFalse(rewards.getItem(1).isEmpty());
    }

    @Test
    void onlyOwnerOrOperatorOpensAndOnlyAnOperatorEditsCommands() {
        ServerPlayer owner = withParty(join("RwOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> {});
        clone.setRewardWinCommand("say keep");
        ServerPlayer stranger = join("RwStranger", false);
        MC.setLocalPlayer(stranger);
        // A stranger's open request leaves the stranger's own inventory menu in place.
        NetworkHelper.sendToServer(new OpenRewardsPacket(clone.getId()));
        assertSame(stranger.inventoryMenu, stranger.containerMenu);

        openRewards(owner, clone);
        assertInstanceOf(BattleCloneRewardsMenu.class, owner.containerMenu);
        type(boxes().get(0), "say mine");
        MC.tick();
        // For the owner, the win box keeps the stored say keep despite the typing, and Save stays
        // inactive.
        assertEquals("say keep", boxes().get(0).getValue());
        assertFalse(((Button) widget(R + "command_save")).active);
        // Sent directly from the owner, the update changes neither command nor the once-per-player
        // flag, and the loss command stays empty.
        NetworkHelper.sendToServer(new UpdateRewardCommandPacket(clone.getId(), "say mine", true, "say mine"));
        assertEquals("say keep", clone.getRewardWinCommand());
        assertEquals("", clone.getRewardLossCommand());
        assertFalse(clone.isRewardWinCommandOnePerPlayer());

        MC.setLocalPlayer(join("RwAdmin", true));
        // The same kind of packet from an operator sets the win command, the loss command and the
        // flag.
        NetworkHelper.sendToServer(new UpdateRewardCommandPacket(clone.getId(), "say won", true, "say lost"));
        assertEquals("say won", clone.getRewardWinCommand());
        assertEquals("say lost", clone.getRewardLossCommand());
        assertTrue(clone.isRewardWinCommandOnePerPlayer());
    }
}
