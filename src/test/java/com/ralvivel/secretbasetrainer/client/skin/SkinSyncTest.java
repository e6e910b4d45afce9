/*
 * Checks how a clone's selected skin file reaches the client and its renderer. Skins are PNG files
 * in a skins folder under the config directory. Choosing one, uploading it, a player starting to
 * track the clone, or a URL download all end with the renderer naming a texture "synced_" plus the
 * file's base name in the mod's namespace. Each test joins players through the shared host and
 * sets the client's local player before sending packets, since the server judges ownership by that
 * sender.
 */
package com.ralvivel.secretbasetrainer.client.skin;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.UpdateSkinPacket;
import com.ralvivel.secretbasetrainer.network.UploadSkinPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class SkinSyncTest {
    private static final Path SKINS = CONFIG_DIR.resolve("cobblemon_secret_base_trainer/skins");
    private static final Minecraft MC = Minecraft.getInstance();
    private static final TextureManager TEXTURES = MC.getTextureManager();

    @Test
    void cyclingASkinSyncsItToTheOwnerWhoseRendererUsesIt() throws Exception {
        Files.createDirectories(SKINS);
        // A blank 64×64 PNG, the standard skin size, placed where the cycle button can find it.
        Files.write(SKINS.resolve("g3_red.png"), png(64, 64));
        ServerPlayer owner = withParty(join("SkinCycler", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = placeClone(owner);
        rightClick(owner, clone);
        Button skin = widget("gui.cobblemon-secret-base-trainer.config.skin_owner");

        // The cycle order over the folder's files is not fixed here, so the button is pressed
        // until this skin is chosen, at most 20 times.
        for (int i = 0; i < 20 && !"g3_red.png".equals(clone.getSelectedSkin()); i++) {
            skin.onPress();
        }

        assertEquals("g3_red.png", clone.getSelectedSkin());
        // The button label names the custom skin by its file name without ".png".
        assertEquals(Component.translatable("gui.cobblemon-secret-base-trainer.config.skin_custom", "g3_red").getString(),
                skin.getMessage().getString());
        ResourceLocation texture = texture(clone);
        assertEquals("cobblemon_secret_base_trainer:skins/synced_g3_red", texture.toString());
        // The synced texture is registered with the client's texture manager, not only named.
        assertNotNull(TEXTURES.getTexture(texture));
    }

    /** As with a dedicated server: the skin name arrives before its file, which the upload then brings. */
    @Test
    void uploadOfTheClonesSkinIsSavedAndSyncedForItsOwnerOnly() throws Exception {
        ServerPlayer owner = withParty(join("SkinUploader", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = placeClone(owner);
        Path file = SKINS.resolve("g3_up.png");
        byte[] legacy = png(64, 32);
        // Uploads first from a player who neither owns the clone nor is an operator; the server
        // must not write the file.
        MC.setLocalPlayer(join("SkinStranger", false));
        NetworkHelper.sendToServer(new UploadSkinPacket(clone.getId(), "g3_up.png", legacy));
        assertFalse(Files.exists(file), "only the owner or an operator uploads");

        MC.setLocalPlayer(owner);
        // The skin name is sent first, so the upload that follows matches the clone's selected
        // skin.
        NetworkHelper.sendToServer(new UpdateSkinPacket(clone.getId(), "g3_up.png"));
        // Both files are square, but 128×128 is rejected while the 64×32 legacy layout passes.
        NetworkHelper.sendToServer(new UploadSkinPacket(clone.getId(), "g3_up.png", png(128, 128)));
        assertFalse(Files.exists(file), "not a skin's size");
        NetworkHelper.sendToServer(new UploadSkinPacket(clone.getId(), "g3_up.png", legacy));

        // The file on disk is byte-for-byte what was uploaded.
        assertArrayEquals(legacy, Files.readAllBytes(file));
        assertEquals("cobblemon_secret_base_trainer:skins/synced_g3_up", texture(clone).toString());
    }

    @Test
    void trackingPlayersGetTheSkinOnceUntilTheyLogOut() throws Exception {
        Files.createDirectories(SKINS);
        Files.write(SKINS.resolve("g3_blue.png"), png(64, 64));
        ServerPlayer owner = withParty(join("SkinShower", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = placeClone(owner);
        clone.setSelectedSkin("g3_blue.png");
        ServerPlayer viewer = join("SkinViewer", false);
        MC.setLocalPlayer(viewer);

        // A player starting to track the clone is sent its skin, which registers the texture on
        // the client.
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, clone));
        ResourceLocation texture = texture(clone);
        assertEquals("cobblemon_secret_base_trainer:skins/synced_g3_blue", texture.toString());
        // Held so the repeat tracking event can be checked by identity: an unchanged object means
        // nothing was sent again.
        var first = TEXTURES.getTexture(texture);
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, clone));
        assertSame(first, TEXTURES.getTexture(texture), "not sent twice");

        // Logging out clears the record of what this viewer was sent. The player is then removed
        // and rejoins under the same name.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(viewer));
        SERVER.getPlayerList().remove(viewer);
        ServerPlayer back = join("SkinViewer", false);
        MC.setLocalPlayer(back);
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(back, clone));
        // On the resend, the client first drops the texture it had under that location.
        assertNull(TEXTURES.getTexture(texture), "sent again: the client drops the old texture");
        assertEquals(texture, texture(clone));
        // The renderer still names the same location, but the object now registered there is a
        // fresh one from the new sync.
        assertNotSame(first, TEXTURES.getTexture(texture));
    }

    @Test
    void skinDownloadedFromAUrlLandsInTheSkinsFolderAndIsUploaded() throws Exception {
        byte[] png = png(64, 64);
        // Port 0 binds a free local port; the real one is read back when building the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/skins/g3_dl.png", ex -> {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        http.start();
        try {
            ServerPlayer owner = withParty(join("SkinFetcher", false), pokemon("pikachu", 20));
            BattleCloneEntity clone = placeClone(owner);
            clone.setSelectedSkin("g3_dl.png");
            rightClick(owner, clone);
            EditBox url = widget("Skin URL");
            Button download = widget("\u2193");
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/skins/";

            // No context matches missing.png, so the server answers 404, which the client reports
            // in chat.
            url.setValue(base + "missing.png");
            download.onPress();
            assertEquals("Download failed: HTTP 404", await(owner, "Download failed"));

            url.setValue(base + "g3_dl.png");
            download.onPress();
            assertEquals("Skin saved: g3_dl.png", await(owner, "Skin saved"));
            assertArrayEquals(png, Files.readAllBytes(SKINS.resolve("g3_dl.png")));
            assertEquals("cobblemon_secret_base_trainer:skins/synced_g3_dl", texture(clone).toString(),
                    "uploaded to the server, which syncs the clone's skin");
        } finally {
            // Stopped in finally, so a failing assertion does not leave the port bound.
            http.stop(0);
        }
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-transparent ARGB image of the given size, encoded as PNG; only its dimensions
        // matter to the checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static ResourceLocation texture(BattleCloneEntity clone) {
        // Asks the clone's actual entity renderer for its texture, so the tests see what would be
        // drawn. The cast is unchecked because the dispatcher returns a wildcard renderer.
        return ((EntityRenderer<BattleCloneEntity>) MC.getEntityRenderDispatcher().getRenderer(clone)).getTextureLocation(clone);
    }

    /** Ticks the client (which runs the download thread's queued work) until a message with the prefix shows. */
    private static String await(ServerPlayer player, String prefix) throws InterruptedException {
        // Waits at most 1000 rounds of 10 ms, about ten seconds. If the prefix never shows, the
        // last message is returned anyway, so the assertion reports what did arrive.
        for (int i = 0; i < 1000 && !lastMessage(player).startsWith(prefix); i++) {
            Thread.sleep(10);
            MC.tick();
        }
        return lastMessage(player);
    }
}
