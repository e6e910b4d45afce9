package com.ralvivel.secretbasetrainer.neoforge.registry;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.item.BattleCloneItem;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;
import com.ralvivel.secretbasetrainer.neoforge.platform.NeoforgePlatformHelperImpl;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/**
 * Fills the ModContent suppliers through the NeoForge deferred registers, which the mod entry
 * point has already put on the mod bus.
 */
public class NeoForgeRegistries {

    public static void register() {
        // Player-sized, like the clone's own getDimensions.
        ModContent.BATTLE_CLONE_ENTITY = NeoforgePlatformHelperImpl.registerEntity("battle_clone",
                () -> EntityType.Builder.<BattleCloneEntity>of(BattleCloneEntity::new, MobCategory.MISC)
                        .sized(0.6F, 1.8F)
                        .build("battle_clone"));

        ModContent.BATTLE_CLONE_ITEM = NeoforgePlatformHelperImpl.registerItem("battle_clone",
                () -> new BattleCloneItem(new Item.Properties().stacksTo(1)));

        // The client builds its menu from the entity id the server writes into the menu buffer.
        ModContent.BATTLE_CLONE_REWARDS_MENU = NeoforgePlatformHelperImpl.registerMenuType("battle_clone_rewards",
                () -> IMenuTypeExtension.create(BattleCloneRewardsMenu::new));
    }
}
