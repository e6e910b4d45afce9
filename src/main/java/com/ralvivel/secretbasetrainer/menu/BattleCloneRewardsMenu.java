package com.ralvivel.secretbasetrainer.menu;

import com.ralvivel.secretbasetrainer.config.BattleCloneConfigFileManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Reward chest of a Battle Clone: slot 0 is the guaranteed reward, slots 1-9 the bonus rewards,
 * followed by the player's inventory and hotbar.
 */
public class BattleCloneRewardsMenu extends AbstractContainerMenu {
    private static final int REWARD_SLOTS = 10;

    private final BattleCloneEntity clone;
    private final int entityId;

    /**
     * Client side: the server writes the clone's entity id into the menu buffer.
     */
    public BattleCloneRewardsMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, new SimpleContainer(REWARD_SLOTS), null, buf.readInt());
    }

    /**
     * Server side: the slots work directly on the clone's reward inventory.
     */
    public BattleCloneRewardsMenu(int containerId, Inventory playerInventory, BattleCloneEntity clone) {
        this(containerId, playerInventory, clone.getRewardInventory(), clone, clone.getId());
    }

    private BattleCloneRewardsMenu(int containerId, Inventory playerInventory, Container rewards,
            BattleCloneEntity clone, int entityId) {
        super(ModContent.BATTLE_CLONE_REWARDS_MENU.get(), containerId);
        this.clone = clone;
        this.entityId = entityId;

        addSlot(new Slot(rewards, 0, 80, 20));
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(rewards, 1 + i, 8 + 18 * i, 52));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + 18 * col, 84 + 18 * row));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + 18 * col, 142));
        }
    }

    /**
     * The clone's entity id, or -1 when the menu has none.
     */
    public int getEntityId() {
        return entityId;
    }

    /**
     * Shift-click moves a stack between the reward slots and the player's inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < REWARD_SLOTS
                ? moveItemStackTo(stack, REWARD_SLOTS, this.slots.size(), true)
                : moveItemStackTo(stack, 0, REWARD_SLOTS, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    /**
     * Server side: closing the menu writes the rewards the clone now holds to the clones file.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (clone != null) {
            BattleCloneConfigFileManager.onCloneUpdated(clone);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return clone == null || (clone.isAlive() && player.distanceToSqr(clone) <= 64.0D);
    }
}
