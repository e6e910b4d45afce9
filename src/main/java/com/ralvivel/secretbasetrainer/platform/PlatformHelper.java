/*
 * Exposes loader queries (platform name, whether a mod is loaded, development mode) and the
 * registration of entities, items and menu types as static calls. Each one hands its arguments
 * unchanged to NeoforgePlatformHelperImpl and returns that result.
 */
package com.ralvivel.secretbasetrainer.platform;

import com.ralvivel.secretbasetrainer.neoforge.platform.NeoforgePlatformHelperImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;

public class PlatformHelper {

    @ExpectPlatform
    public static String getPlatformName() {
        return NeoforgePlatformHelperImpl.getPlatformName();
    }

    @ExpectPlatform
    public static boolean isModLoaded(String modId) {
        return NeoforgePlatformHelperImpl.isModLoaded(modId);
    }

    @ExpectPlatform
    public static boolean isDevelopmentEnvironment() {
        return NeoforgePlatformHelperImpl.isDevelopmentEnvironment();
    }

    /**
     * The result is a Supplier, so callers reach the registered EntityType through it rather than
     * through a value fixed at call time.
     */
    @ExpectPlatform
    public static <T extends Entity> Supplier<EntityType<T>> registerEntity(String name, Supplier<EntityType<T>> entityType) {
        return NeoforgePlatformHelperImpl.registerEntity(name, entityType);
    }

    @ExpectPlatform
    public static Supplier<Item> registerItem(String name, Supplier<Item> item) {
        return NeoforgePlatformHelperImpl.registerItem(name, item);
    }

    @ExpectPlatform
    public static <T extends AbstractContainerMenu> Supplier<MenuType<T>> registerMenuType(String name, Supplier<MenuType<T>> menuType) {
        return NeoforgePlatformHelperImpl.registerMenuType(name, menuType);
    }
}
