/*
 * Registers this mod's content with NeoForge under the "cobblemon_secret_base_trainer" namespace
 * and answers platform questions such as the loader name, installed mods and dev-vs-production
 * runs. Each register method hands its supplier to one of the static DeferredRegister lists and
 * returns a supplier that resolves only once that register has fired. The creative tab is
 * registered the same way and reads the battle clone item from ModContent when it is built.
 */
package com.ralvivel.secretbasetrainer.neoforge.platform;

import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredRegister;

public class NeoforgePlatformHelperImpl {
    /**
     * All five registers share one namespace, so every entry id becomes
     * "cobblemon_secret_base_trainer:<name>".
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "cobblemon_secret_base_trainer");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "cobblemon_secret_base_trainer");
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(BuiltInRegistries.MENU, "cobblemon_secret_base_trainer");
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "cobblemon_secret_base_trainer");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "cobblemon_secret_base_trainer");

    /**
     * The icon and the display list are both lambdas, so ModContent.BATTLE_CLONE_ITEM.get() runs
     * only when the tab is drawn or filled. By then the item register has fired; calling get() any
     * earlier would find no value yet.
     */
    public static final Supplier<CreativeModeTab> TAB = CREATIVE_TABS.register("tab", () -> CreativeModeTab.builder()
        .title(Component.translatable("itemGroup.cobblemon_secret_base_trainer"))
        .icon(() -> new ItemStack(ModContent.BATTLE_CLONE_ITEM.get()))
        .displayItems((params, output) -> output.accept(ModContent.BATTLE_CLONE_ITEM.get()))
        .build());

    public static String getPlatformName() {
        return "NeoForge";
    }

    public static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    public static boolean isDevelopmentEnvironment() {
        // FMLEnvironment.production is true in a packaged game, so negating it yields true only
        // when running from a development setup.
        return !FMLEnvironment.production;
    }

    /**
     * The returned supplier is the DeferredRegister's holder, and get() on it works only after the
     * ENTITY_TYPE registry event has run.
     */
    public static <T extends Entity> Supplier<EntityType<T>> registerEntity(String name, Supplier<EntityType<T>> entityType) {
        return ENTITY_TYPES.register(name, entityType);
    }

    public static Supplier<Item> registerItem(String name, Supplier<Item> item) {
        return ITEMS.register(name, item);
    }

    public static <T extends AbstractContainerMenu> Supplier<MenuType<T>> registerMenuType(String name, Supplier<MenuType<T>> menuType) {
        return MENU_TYPES.register(name, menuType);
    }
}
