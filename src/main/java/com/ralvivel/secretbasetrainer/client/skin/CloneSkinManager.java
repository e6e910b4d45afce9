package com.ralvivel.secretbasetrainer.client.skin;

import com.mojang.blaze3d.platform.NativeImage;
import com.ralvivel.secretbasetrainer.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Manages skins for Battle Clones.
 * Client loads skins from its local folder or from data received from the server.
 */
@Environment(EnvType.CLIENT)
public class CloneSkinManager {

    /**
     * Relative path, so it resolves against the game's working directory, not a fixed location.
     */
    private static final String SKINS_FOLDER = "config/cobblemon_secret_base_trainer/skins";
    /**
     * Keyed by the name as given, while the texture path is lowercased, so "Red.png" and "red.png"
     * are two keys that share one location.
     */
    private static final Map<String, ResourceLocation> loadedSkins = new HashMap<>();
    /**
     * Entries are only overwritten, never removed; clearCache keeps them, so a synced skin
     * rebuilds from these bytes after a reload.
     */
    private static final Map<String, byte[]> receivedSkinData = new HashMap<>();
    private static List<String> availableSkins = new ArrayList<>();
    private static boolean initialized = false;

    /**
     * Initialize the skin manager. Creates folder if needed.
     */
    public static void init() {
        // The folder is created and scanned once; later rescans need refreshSkinList.
        if (initialized) return;

        File skinsDir = new File(SKINS_FOLDER);
        if (!skinsDir.exists()) {
            skinsDir.mkdirs();
            Constants.LOGGER.info("Created skins folder at: {}", skinsDir.getAbsolutePath());
        }

        refreshSkinList();
        initialized = true;
    }

    /**
     * Refresh the list of available skins from the folder.
     */
    public static void refreshSkinList() {
        // Cleared first so a missing folder yields an empty list rather than stale names.
        availableSkins.clear();
        File skinsDir = new File(SKINS_FOLDER);

        if (!skinsDir.exists() || !skinsDir.isDirectory()) {
            return;
        }

        // Case-insensitive match, so "Skin.PNG" is listed under its on-disk name.
        File[] files = skinsDir.listFiles((dir, name) ->
                name.toLowerCase().endsWith(".png"));

        // listFiles gives null on an I/O error; the list then stays empty.
        if (files != null) {
            for (File file : files) {
                availableSkins.add(file.getName());
            }
            Constants.LOGGER.debug("Found {} skins in folder", availableSkins.size());
        }
    }

    /**
     * Get list of available skin filenames.
     */
    public static List<String> getAvailableSkins() {
        if (!initialized) init();
        // A copy, so callers cannot alter the cached list.
        return new ArrayList<>(availableSkins);
    }

    /**
     * Get the ResourceLocation for a skin.
     * Loads the skin if not already loaded.
     * Checks both file system and received server data.
     */
    public static ResourceLocation getSkinTexture(String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return null;
        }

        // Check cache first
        if (loadedSkins.containsKey(skinName)) {
            return loadedSkins.get(skinName);
        }

        // Check if we have received data from server
        if (receivedSkinData.containsKey(skinName)) {
            // Server bytes take priority over a local file with the same name.
            return loadSkinFromBytes(skinName, receivedSkinData.get(skinName));
        }

        // Try to load from file system
        File skinFile = new File(SKINS_FOLDER, skinName);
        if (!skinFile.exists()) {
            Constants.LOGGER.warn("Skin file not found: {}", skinName);
            return null;
        }

        try (InputStream is = new FileInputStream(skinFile)) {
            // The path is lowercased and every ".png" is removed, so "Red.PNG" becomes
            // "skins/red". Characters invalid in a resource path make this throw, before any image
            // or texture exists, and the catch below turns that into null.
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                    "cobblemon_secret_base_trainer",
                    "skins/" + skinName.toLowerCase().replace(".png", ""));
            NativeImage image = NativeImage.read(is);

            // Validate dimensions
            int width = image.getWidth();
            int height = image.getHeight();
            // Only 64x64 and 64x32 pass; 128x128 is rejected.
            if (width != 64 || (height != 64 && height != 32)) {
                Constants.LOGGER.warn("Invalid skin dimensions for {}: {}x{} (expected 64x64 or 64x32)",
                        skinName, width, height);
                // The image never reaches a texture here, so its native memory is freed now.
                image.close();
                return null;
            }

            // Create and register texture
            DynamicTexture texture = new DynamicTexture(image);

            Minecraft.getInstance().getTextureManager().register(location, texture);
            loadedSkins.put(skinName, location);

            Constants.LOGGER.debug("Loaded skin: {} -> {}", skinName, location);
            return location;

        } catch (Exception e) {
            Constants.LOGGER.error("Failed to load skin {}: {}", skinName, e.getMessage());
            return null;
        }
    }

    /**
     * Load a skin from raw bytes received from server.
     */
    private static ResourceLocation loadSkinFromBytes(String skinName, byte[] data) {
        try {
            // The "synced_" prefix keeps server textures apart from local ones, so "Red.png"
            // becomes "skins/synced_red". It is built before the image, so an invalid name leaves
            // nothing to free.
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                    "cobblemon_secret_base_trainer",
                    "skins/synced_" + skinName.toLowerCase().replace(".png", ""));
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            NativeImage image = NativeImage.read(bais);

            // Validate dimensions
            int width = image.getWidth();
            int height = image.getHeight();
            if (width != 64 || (height != 64 && height != 32)) {
                Constants.LOGGER.warn("Invalid skin dimensions for {}: {}x{}", skinName, width, height);
                image.close();
                return null;
            }

            // Create and register texture
            DynamicTexture texture = new DynamicTexture(image);

            Minecraft.getInstance().getTextureManager().register(location, texture);
            loadedSkins.put(skinName, location);

            Constants.LOGGER.debug("Loaded synced skin: {} -> {}", skinName, location);
            return location;

        } catch (Exception e) {
            Constants.LOGGER.error("Failed to load synced skin {}: {}", skinName, e.getMessage());
            return null;
        }
    }

    /**
     * Receive skin data from server.
     */
    public static void receiveSkinFromServer(String skinName, byte[] data) {
        // Empty payloads are dropped, so stored data is never empty.
        if (skinName == null || skinName.isEmpty() || data == null || data.length == 0) {
            return;
        }

        // Store the data
        receivedSkinData.put(skinName, data);

        // If already loaded, need to reload
        if (loadedSkins.containsKey(skinName)) {
            // Dropping the cached entry and releasing its texture makes the next lookup decode the
            // new bytes, even if the old one came from a local file.
            ResourceLocation oldLocation = loadedSkins.remove(skinName);
            Minecraft.getInstance().getTextureManager().release(oldLocation);
        }

        Constants.LOGGER.debug("Received skin from server: {} ({} bytes)", skinName, data.length);
    }

    /**
     * Read the raw bytes of a skin file from the local skins folder.
     */
    public static byte[] getSkinBytes(String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return null;
        }

        // Reads only the local folder; received server data is not consulted.
        File skinFile = new File(SKINS_FOLDER, skinName);
        if (!skinFile.exists()) {
            return null;
        }

        try {
            return Files.readAllBytes(skinFile.toPath());
        } catch (Exception e) {
            Constants.LOGGER.error("Failed to read skin bytes for {}: {}", skinName, e.getMessage());
            return null;
        }
    }

    /**
     * Check if a skin file exists on this side.
     */
    public static boolean skinExists(String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return false;
        }
        File skinFile = new File(SKINS_FOLDER, skinName);
        // A directory with this name counts as missing.
        return skinFile.exists() && skinFile.isFile();
    }

    /**
     * Get the skins folder path.
     */
    public static String getSkinsFolder() {
        return SKINS_FOLDER;
    }

    /**
     * Clear all loaded skin textures (for reload).
     */
    public static void clearCache() {
        for (ResourceLocation location : loadedSkins.values()) {
            Minecraft.getInstance().getTextureManager().release(location);
        }
        // Cleared after release so every registered texture is released first.
        loadedSkins.clear();
    }
}
