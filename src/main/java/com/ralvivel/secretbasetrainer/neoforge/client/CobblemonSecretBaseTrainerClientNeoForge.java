/*
 * Client-side NeoForge entry point for the mod, constructed on the physical client with the mod
 * event bus. The constructor initializes the clone skin and battle music helpers. It then wires
 * mod-bus listeners that register the clone renderer, the rewards menu screen, client packet
 * handlers and the music resource pack. It also adds game-bus listeners for entity right-clicks
 * and client ticks, and registers the server config screen as the mod's config screen factory.
 */
package com.ralvivel.secretbasetrainer.neoforge.client;

import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.client.BattleMusicHandler;
import com.ralvivel.secretbasetrainer.client.audio.BattleMusicManager;
import com.ralvivel.secretbasetrainer.client.audio.MusicResourcePackManager;
import com.ralvivel.secretbasetrainer.client.renderer.BattleCloneRenderer;
import com.ralvivel.secretbasetrainer.client.screen.BattleCloneConfigScreen;
import com.ralvivel.secretbasetrainer.client.screen.BattleCloneRewardsScreen;
import com.ralvivel.secretbasetrainer.client.screen.ServerConfigScreen;
import com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.item.BattleCloneItem;
import com.ralvivel.secretbasetrainer.neoforge.network.NeoForgeNetworkHandler;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(value = "cobblemon_secret_base_trainer", dist = Dist.CLIENT)
public class CobblemonSecretBaseTrainerClientNeoForge {

    public CobblemonSecretBaseTrainerClientNeoForge(IEventBus modEventBus) {
        CloneSkinManager.init();
        CobblemonSecretBaseTrainer.LOGGER.debug("Initialized CloneSkinManager");
        BattleMusicHandler.init();
        CobblemonSecretBaseTrainer.LOGGER.debug("Initialized BattleMusicHandler");
        // Registration events fire on the mod bus passed to the constructor, while the interaction
        // and tick listeners below go on the global NeoForge game bus.
        modEventBus.addListener(this::registerEntityRenderers);
        modEventBus.addListener(this::registerMenuScreens);
        modEventBus.addListener(this::onRegisterPayloadHandlers);
        modEventBus.addListener(this::onAddPackFinders);

        // Entity interaction -> open config screen
        NeoForge.EVENT_BUS.addListener(this::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);

        // Register the mod config screen factory
        ModLoadingContext.get().registerExtensionPoint(
            IConfigScreenFactory.class,
            () -> (modContainer, parent) -> new ServerConfigScreen(parent)
        );
    }

    @SuppressWarnings("unused")
	public static void init(Object modEventBus) {
    }

    private void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent e) {
        // Client packet registration is delegated to the shared network handler when the payload
        // registration event fires.
        NeoForgeNetworkHandler.registerClientPackets();
    }

    private void onAddPackFinders(AddPackFindersEvent event) {
        // Pack finders are queried for both client resources and server data; only client resource
        // scans receive the music pack.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }

        Pack pack = MusicResourcePackManager.buildClientPack();
        // A null pack leaves the repository sources unchanged, so no music pack is listed.
        if (pack == null) {
            return;
        }

        // The source hands out the same pack, built once above, on every scan of the repository.
        event.addRepositorySource(consumer -> consumer.accept(pack));
    }

    private void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Register the Battle Clone entity renderer
        event.registerEntityRenderer(
            ModContent.BATTLE_CLONE_ENTITY.get(),
            BattleCloneRenderer::new
        );
    }

    private void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The rewards menu type is bound to a screen constructor so the client shows the rewards
        // screen when that menu is opened.
        event.register(ModContent.BATTLE_CLONE_REWARDS_MENU.get(),
                (menu, inventory, title) -> new BattleCloneRewardsScreen(menu, inventory, title));
    }

    /**
     * Right-clicking a Battle Clone entity opens the config screen.
     */
    private void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Interactions with any other entity are ignored and left uncancelled.
        if (!(event.getTarget() instanceof BattleCloneEntity clone)) return;

        Player player = event.getEntity();
        // Only open config if player is NOT holding a Battle Clone item (that's for spawning)
        if (player.getItemInHand(event.getHand()).getItem() instanceof BattleCloneItem) return;

        // Check ownership or operator perms
        boolean canConfigure = player.getUUID().equals(clone.getOwnerUUID())
                || player.hasPermissions(2);
        // Players who are neither the owner nor at permission level 2 fall through without
        // cancelling, so the clone's own interaction handling still runs.
        if (canConfigure) {
            // The screen opens only on the client, but the event is cancelled with its result on
            // both sides, so the entity's own interaction does not run as well.
            if (event.getLevel().isClientSide()) {
                Minecraft.getInstance().setScreen(new BattleCloneConfigScreen(clone));
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    private void onClientTick(ClientTickEvent.Post event) {
        // Called once after each client tick to run the battle music manager's tick guard.
        BattleMusicManager.clientTickGuard();
    }
}
