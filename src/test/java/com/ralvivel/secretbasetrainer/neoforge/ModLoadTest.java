/*
 * Checks that the server-side mod load completed. The battle clone entity, item, rewards menu and
 * creative tab are all registered under the mod's namespace. Each named payload is registered in
 * its expected direction. The server config file and the music and skins folders exist under the
 * config directory. A second test shows that an empty or malformed config file falls back to the
 * defaults without being rewritten.
 */
package com.ralvivel.secretbasetrainer.neoforge;

import static org.junit.jupiter.api.Assertions.*;

import com.ralvivel.secretbasetrainer.TestHost;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.item.BattleCloneItem;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server-side mod load, as TestHost plays NeoForge: constructor, registration and payload
 * events, server start.
 */
class ModLoadTest {
    /**
     * The namespace used for registry keys, payload ids and config file names.
     */
    private static final String MOD = "cobblemon_secret_base_trainer";

    @Test
    void registersContentPayloadsAndConfig() {
        assertInstanceOf(BattleCloneEntity.class, ModContent.BATTLE_CLONE_ENTITY.get().create(TestHost.SERVER.overworld()));
        assertInstanceOf(BattleCloneItem.class, ModContent.BATTLE_CLONE_ITEM.get());
        assertSame(ModContent.BATTLE_CLONE_ITEM.get(), BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(MOD, "battle_clone")));
        assertSame(ModContent.BATTLE_CLONE_REWARDS_MENU.get(), BuiltInRegistries.MENU.get(ResourceLocation.fromNamespaceAndPath(MOD, "battle_clone_rewards")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath(MOD, "tab")));

        // Each of these payloads must be registered as sent to the server; the id is also the
        // assertion message, so a failure names it.
        for (String id : List.of("battle_config", "dialogue_config", "test_dialogue", "dialogue_choice", "owner_battle",
                "remove_clone", "open_rewards", "request_team", "request_full_team", "load_team",
                "update_reward_command", "update_server_config", "update_skin", "upload_skin")) {
            assertTrue(NetworkRegistry.get(MOD + ":" + id).toServer(), id);
        }
        // These payloads must be registered as sent to the client.
        for (String id : List.of("open_dialogue", "battle_music", "sync_skin", "team_info", "full_team_data")) {
            assertFalse(NetworkRegistry.get(MOD + ":" + id).toServer(), id);
        }

        assertTrue(Files.isRegularFile(TestHost.CONFIG_DIR.resolve(MOD + "-server.json")));
        assertTrue(Files.isDirectory(TestHost.CONFIG_DIR.resolve(MOD).resolve("music")));
        assertTrue(Files.isDirectory(TestHost.CONFIG_DIR.resolve(MOD).resolve("skins")));
    }

    @Test
    void anEmptyOrMalformedServerConfigLoadsTheDefaultsAndIsLeftAsItIs(@TempDir Path dir) throws Exception {
        Path file = dir.resolve(MOD + "-server.json");
        try {
            // An empty file, a trailing comma, and a value with stray text after the number: each
            // must leave the multiplier at 1.0 and the stuck-battle timeout at 90 seconds.
            for (String text : List.of("", "{\"cloneBattleXpMultiplier\": 0.5,}", "{\"cloneBattleXpMultiplier\": 0.5x}")) {
                Files.writeString(file, text);
                ServerConfig.load(dir);
                assertEquals(List.of(1.0, 90), List.of(ServerConfig.get().getCloneBattleXpMultiplier(),
                        ServerConfig.get().getStuckBattleTimeoutSeconds()), text);
                // The file keeps its broken text, so loading never replaces a user's file with
                // defaults.
                assertEquals(text, Files.readString(file));
            }
        } finally {
            // Reloads from the host's config folder, so the shared config instance goes back to
            // its normal values.
            ServerConfig.load(TestHost.CONFIG_DIR);
        }
    }
}
