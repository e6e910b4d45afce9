/*
 * Opens the mod's server settings screen through the config screen factory registered with the mod
 * loading context, and presses its arrow buttons. Starting from known values, it checks that the
 * new values show on the screen and are written to the server JSON file. It then checks that the
 * update packet is ignored from a non-operator and applied and saved from an operator. The finally
 * block restores the three settings read at the start and saves them, so the file ends as it
 * began.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.network.UpdateServerConfigPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class ServerConfigScreenTest {

    /**
     * Reads cobblemon_secret_base_trainer-server.json from the config folder as the saved
     * settings.
     */
    private static JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(CONFIG_DIR.resolve("cobblemon_secret_base_trainer-server.json"))).getAsJsonObject();
    }

    /** The XP row's arrow (0) or the timeout row's (1). */
    private static Button arrow(String label, int row) {
        // Several rows share the same arrow text, so buttons are taken in the screen's child order
        // and picked by index.
        return Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof Button b && b.getMessage().getString().equals(label)).map(Button.class::cast).toList().get(row);
    }

    @Test
    void modListScreenArrowsSaveTheSettingsAndOnlyAnOperatorsPacketApplies() throws Exception {
        ServerConfig before = ServerConfig.get();
        double xp = before.getCloneBattleXpMultiplier();
        boolean on = before.isStuckBattleTimeoutEnabled();
        int secs = before.getStuckBattleTimeoutSeconds();
        try {
            // Fixed start values make each step's result known: one right arrow takes 0.5 to 0.6,
            // which is shown as 60%.
            before.setCloneBattleXpMultiplier(0.5);
            before.setStuckBattleTimeoutEnabled(true);
            before.setStuckBattleTimeoutSeconds(90);
            Minecraft mc = Minecraft.getInstance();
            ServerPlayer op = join("SrvCfgOp", true);
            mc.setLocalPlayer(op);
            Screen parent = new Screen(Component.empty()) { };
            mc.setScreen(ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class).createScreen(null, parent));

            arrow("▶", 0).onPress();
            // Two presses take the timeout from 90 to 100 seconds, so each step here is 5 seconds.
            arrow("▶", 1).onPress();
            arrow("▶", 1).onPress();
            assertNotNull(widget("Clone Battle XP Multiplier: 60%"));
            assertNotNull(widget("100s"));
            // Each press is saved at once, so the file already holds 0.6 and 100 before Done is
            // pressed.
            JsonObject saved = file();
            assertEquals(0.6, saved.get("cloneBattleXpMultiplier").getAsDouble(), 1e-9);
            assertEquals(100, saved.get("stuckBattleTimeoutSeconds").getAsInt());
            // Done returns to the parent screen that was handed to the factory.
            press("Done");
            assertSame(parent, mc.screen);

            // The packet the screen sends, from a non-operator: nothing changes; from an operator: applied and saved.
            mc.setLocalPlayer(join("SrvCfgUser", false));
            NetworkHelper.sendToServer(new UpdateServerConfigPacket(0.1, false, 600));
            // Every value in the non-operator's packet differs, so seeing 0.6, true and 100
            // unchanged shows the packet was refused.
            assertEquals(List.of(0.6, true, 100), List.of(ServerConfig.get().getCloneBattleXpMultiplier(),
                    ServerConfig.get().isStuckBattleTimeoutEnabled(), ServerConfig.get().getStuckBattleTimeoutSeconds()));
            mc.setLocalPlayer(op);
            NetworkHelper.sendToServer(new UpdateServerConfigPacket(0.3, false, 45));
            assertEquals(List.of(0.3, false, 45), List.of(ServerConfig.get().getCloneBattleXpMultiplier(),
                    ServerConfig.get().isStuckBattleTimeoutEnabled(), ServerConfig.get().getStuckBattleTimeoutSeconds()));
            // The operator's update reaches the file as well.
            assertEquals(45, file().get("stuckBattleTimeoutSeconds").getAsInt());
        } finally {
            ServerConfig.get().setCloneBattleXpMultiplier(xp);
            ServerConfig.get().setStuckBattleTimeoutEnabled(on);
            ServerConfig.get().setStuckBattleTimeoutSeconds(secs);
            ServerConfig.save(CONFIG_DIR);
        }
    }
}
