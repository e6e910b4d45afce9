// Stand-in for Minecraft's client (host stub for building and testing the mod; not the real library).
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client of a single-player game in the same process as its integrated server: the client
 * level shows the server level's own entity objects, and the local player stands for one
 * ServerPlayer. The GUI is 427x240 (854x480 at GUI scale 2).
 */
public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory = new File(".");
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final PackRepository resourcePackRepository = new PackRepository();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Host: joins as this server player (null: leaves the world); also makes it the sender of sendToServer. */
    public void setLocalPlayer(ServerPlayer serverPlayer) {
        setScreen(null);
        level = serverPlayer == null ? null : new ClientLevel(serverPlayer.serverLevel());
        player = serverPlayer == null ? null : new LocalPlayer(level, serverPlayer);
        PacketDistributor.setLocalPlayer(serverPlayer);
    }

    /** The connection to the server while in a world, else null. */
    public ClientPacketListener getConnection() { return player == null ? null : connection; }

    /** Closes the open screen (removed()) and opens the new one at the GUI size (init). */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        if (newScreen != null) {
            newScreen.init(this, 427, 240);
        }
    }

    /** Runs the task now on the client thread; from other threads it waits for the next tick(). */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Host: one client tick (ClientTickEvent.Pre, queued tasks, the screen's tick, ClientTickEvent.Post). */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Rescans the pack sources and reloads at once; as in the game, the reload stops every sound. */
    public CompletableFuture<Void> reloadResourcePacks() {
        resourcePackRepository.reload();
        soundManager.stop();
        return CompletableFuture.completedFuture(null);
    }

    public PackRepository getResourcePackRepository() { return resourcePackRepository; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public SkinManager getSkinManager() { return skinManager; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
}
