// Stand-in host: the example run of the mod on the stand-in server (host stub for building and testing the mod; not the real library).
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.ralvivel.secretbasetrainer.neoforge.CobblemonSecretBaseTrainerNeoForge;
import com.ralvivel.secretbasetrainer.neoforge.client.CobblemonSecretBaseTrainerClientNeoForge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Loads both sides of the mod, starts a server with the operator "Dev" (the local player) and runs each stdin line as Dev's command. */
public final class ExampleHost {
    public static void main(String[] args) throws Exception {
        // Mod loading
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        FMLPaths.CONFIGDIR.set(Path.of("run", "config"));
        new CobblemonSecretBaseTrainerNeoForge(modBus);
        new CobblemonSecretBaseTrainerClientNeoForge(modBus);
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // Client start: renderers, menu screens, and the client resource packs with the mod's finders
        Minecraft minecraft = Minecraft.getInstance();
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, minecraft.getResourcePackRepository()::addPackFinder));
        minecraft.reloadResourcePacks();

        // Server start
        MinecraftServer server = new MinecraftServer(Path.of("run", "world"));
        UUID devId = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        ServerPlayer dev = new ServerPlayer(server, server.overworld(), new GameProfile(devId, "Dev"));
        dev.setPermissionLevel(4);
        server.getPlayerList().placeNewPlayer(dev);
        minecraft.setLocalPlayer(dev);
        ServerLifecycleHooks.setCurrentServer(server);
        List<PreparableReloadListener> reloadListeners =
                NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        // The game's reload command reloads the enabled data packs in the background. This one
        // runs every listener synchronously on this thread against an empty resource manager.
        dispatcher.register(Commands.literal("reload").requires(s -> s.hasPermission(2)).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            ProfilerFiller profiler = new ProfilerFiller() { };
            for (PreparableReloadListener l : reloadListeners) {
                l.reload(CompletableFuture::completedFuture, ResourceManager.Empty.INSTANCE, profiler, profiler,
                        Runnable::run, Runnable::run).join();
            }
            return 1;
        }));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        // Console: one command of Dev per line, then its feedback
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line.trim());
            CommandSourceStack source = dev.createCommandSourceStack();
            server.getCommands().performPrefixedCommand(source, line.trim());
            source.getFeedback().forEach(c -> System.out.println(c.getString()));
        }

        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        System.exit(0);
    }
}
