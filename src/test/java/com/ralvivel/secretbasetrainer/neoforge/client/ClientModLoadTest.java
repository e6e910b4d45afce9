/*
 * Checks what the client entry point sets up once loaded. The clone's entity renderer is
 * registered, the music resource pack is available, and the mod's config screen is the
 * `ServerConfigScreen`. A client-bound team packet to the local player opens the team view, and
 * the rewards menu the server opens gets its registered screen. The client tick runs, and the
 * screen is cleared at the end.
 */
package com.ralvivel.secretbasetrainer.neoforge.client;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralvivel.secretbasetrainer.client.audio.MusicResourcePackManager;
import com.ralvivel.secretbasetrainer.client.renderer.BattleCloneRenderer;
import com.ralvivel.secretbasetrainer.client.screen.BattleCloneRewardsScreen;
import com.ralvivel.secretbasetrainer.client.screen.ServerConfigScreen;
import com.ralvivel.secretbasetrainer.client.screen.TeamViewScreen;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.OpenRewardsPacket;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

/** The client entry point as TestHost loads it: what its constructor hooks up. The right-click listener: ConfigScreenTest. */
class ClientModLoadTest {

    @Test
    void constructorHooksUpRendererScreensPayloadsPackAndTick() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer owner = withParty(join("ClientLoadOwner", false), pokemon("pikachu", 12));
        BattleCloneEntity clone = placeClone(owner);
        // With the owner as the client's local player, the client-bound packets sent to the owner
        // below reach the client handlers.
        mc.setLocalPlayer(owner);

        assertInstanceOf(BattleCloneRenderer.class, mc.getEntityRenderDispatcher().getRenderer(clone));
        assertTrue(mc.getResourcePackRepository().isAvailable(MusicResourcePackManager.getPackId()));
        // The config screen factory is called with nulls for both of its arguments.
        assertInstanceOf(ServerConfigScreen.class,
                ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class).createScreen(null, null));

        // A client-bound payload to the local player reaches its client handler.
        NetworkHelper.sendToClient(owner, new TeamInfoPacket(clone.getId(), List.of()));
        assertInstanceOf(TeamViewScreen.class, mc.screen);

        // The menu the server opens gets the registered screen.
        NetworkHelper.sendToServer(new OpenRewardsPacket(clone.getId()));
        // The container id and the last menu data come from the menu the server opened for the
        // owner. Feeding them to `MenuScreens.create` shows which screen that menu type maps to.
        assertInstanceOf(BattleCloneRewardsScreen.class, MenuScreens.create(ModContent.BATTLE_CLONE_REWARDS_MENU.get(), mc,
                owner.containerMenu.containerId, Component.empty(), owner.getLastMenuData()));

        mc.tick(); // the client-tick listener (music guard) runs
        // Clears the screen the team packet opened, so no screen stays open on the client.
        mc.setScreen(null);
    }
}
