/*
 * Holds static suppliers for a battle clone entity type, item and rewards menu. The shown code
 * assigns none of them, and init has an empty body.
 */
package com.ralvivel.secretbasetrainer.registry;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;

/**
 * Holds references to registered content.
 */
public class ModContent {

    public static Supplier<EntityType<BattleCloneEntity>> BATTLE_CLONE_ENTITY;
    public static Supplier<Item> BATTLE_CLONE_ITEM;
    public static Supplier<MenuType<BattleCloneRewardsMenu>> BATTLE_CLONE_REWARDS_MENU;

    public static void init() {
    }
}
