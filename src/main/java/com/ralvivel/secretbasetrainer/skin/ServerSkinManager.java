package com.ralvivel.secretbasetrainer.skin;

import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.SyncSkinPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Manages skin storage and retrieval on the server side.
 * Skins are stored under:
 *   config/cobblemon_secret_base_trainer/skins/
 *
 * with a legacy fallback to world/data/cobblemon_secret_base_trainer_skins/.
 */
public class ServerSkinManager {

    private static final String LEGACY_WORLD_SKINS_FOLDER = "cobblemon_secret_base_trainer_skins";
    private static final int MAX_SKIN_SIZE = 16384; // 16KB max

    // Cache of loaded skins for performance
    private static final Map<String, byte[]> skinCache = new HashMap<>();

    // Cache of which skins each player has received
    private static final Map<UUID, Map<String, Boolean>> playerSkinCache = new HashMap<>();

    /**
     * Gets the server skins folder path.
     */
    public static Path getSkinsFolder(ServerLevel level) {
        // The config directory wins. The world save folder is used only when getConfigDir returns
        // null.
        Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
        if (configDir != null) {
            return configDir
                    .resolve("cobblemon_secret_base_trainer")
                    .resolve("skins");
        }
        return getLegacyWorldSkinsFolder(level);
    }

    private static Path getLegacyWorldSkinsFolder(ServerLevel level) {
        Path worldFolder = level.getServer().getWorldPath(LevelResource.ROOT);
        return worldFolder.resolve("data").resolve(LEGACY_WORLD_SKINS_FOLDER);
    }

    /**
     * A failure to create the folder is only logged. The path is still returned, and the later
     * read or write raises its own IOException.
     */
    private static Path getOrCreateFolder(Path folder) {
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            Constants.LOGGER.warn("Failed to create server skins folder {}: {}", folder, e.getMessage());
        }
        return folder;
    }

    private static Path getOrCreateSkinsFolder(ServerLevel level) {
        return getOrCreateFolder(getSkinsFolder(level));
    }

    /**
     * Saves a skin to the server.
     * @param level The server level
     * @param skinName The skin name (filename)
     * @param skinData The PNG data
     * @return true if saved successfully
     */
    public static boolean saveSkin(ServerLevel level, String skinName, byte[] skinData) {
        // The size is checked on the raw bytes before decoding, and at most 16384 bytes are
        // accepted. For null input the log shows 0.
        if (skinData == null || skinData.length == 0 || skinData.length > MAX_SKIN_SIZE) {
            Constants.LOGGER.warn("Invalid skin data size: {}", skinData != null ? skinData.length : 0);
            return false;
        }

        // Validate PNG format
        if (!validateSkinData(skinData)) {
            Constants.LOGGER.warn("Invalid skin format for: {}", skinName);
            return false;
        }

        try {
            Path skinsFolder = getOrCreateSkinsFolder(level);
            // Saving, loading and the existence check all build the key the same way. For example,
            // "my skin" becomes "my_skin.png", so names differing only in replaced characters
            // share one file.
            String safeName = sanitizeFilename(skinName);
            if (!safeName.toLowerCase().endsWith(".png")) {
                safeName += ".png";
            }

            Path skinFile = skinsFolder.resolve(safeName);
            // An existing skin with the same name is overwritten.
            Files.write(skinFile, skinData);

            // Update cache
            skinCache.put(safeName, skinData);
            // Players who were sent the old image under this name get the new one on the next sync.
            playerSkinCache.values().forEach(sent -> sent.remove(skinName));

            Constants.LOGGER.info("Saved skin: {} ({} bytes)", safeName, skinData.length);
            return true;

        } catch (IOException e) {
            Constants.LOGGER.error("Failed to save skin {}: {}", skinName, e.getMessage());
            return false;
        }
    }

    /**
     * Loads a skin from the server.
     * @param level The server level
     * @param skinName The skin name (filename)
     * @return The skin data, or null if not found
     */
    public static byte[] loadSkin(ServerLevel level, String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return null;
        }

        String safeName = sanitizeFilename(skinName);
        if (!safeName.toLowerCase().endsWith(".png")) {
            safeName += ".png";
        }

        // Check cache first
        if (skinCache.containsKey(safeName)) {
            return skinCache.get(safeName);
        }

        try {
            Path primaryFolder = getOrCreateSkinsFolder(level);
            Path primarySkinFile = primaryFolder.resolve(safeName);

            if (Files.exists(primarySkinFile)) {
                byte[] data = Files.readAllBytes(primarySkinFile);
                skinCache.put(safeName, data);
                return data;
            }

            // Legacy fallback: read from the world save folder and copy into the primary folder.
            Path legacyFolder = getOrCreateFolder(getLegacyWorldSkinsFolder(level));
            Path legacySkinFile = legacyFolder.resolve(safeName);
            // The legacy folder is created even when the skin is not found in it.
            if (!Files.exists(legacySkinFile)) {
                return null;
            }

            byte[] data = Files.readAllBytes(legacySkinFile);
            skinCache.put(safeName, data);

            // Best-effort migration (don't fail if already exists).
            try {
                // Files.copy without a replace option throws when the target already exists, and
                // that exception is ignored here.
                Files.copy(legacySkinFile, primarySkinFile);
            } catch (IOException ignored) {
            }

            return data;

        } catch (IOException e) {
            Constants.LOGGER.error("Failed to load skin {}: {}", skinName, e.getMessage());
            return null;
        }
    }

    /**
     * Checks if a skin exists on the server.
     */
    public static boolean skinExists(ServerLevel level, String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return false;
        }

        String safeName = sanitizeFilename(skinName);
        if (!safeName.toLowerCase().endsWith(".png")) {
            safeName += ".png";
        }

        if (skinCache.containsKey(safeName)) {
            return true;
        }

        // Only checks existence, but it creates the primary folder and the legacy folder as a side
        // effect.
        Path primaryFolder = getOrCreateSkinsFolder(level);
        Path primarySkinFile = primaryFolder.resolve(safeName);
        if (Files.exists(primarySkinFile)) {
            return true;
        }

        Path legacyFolder = getOrCreateFolder(getLegacyWorldSkinsFolder(level));
        Path legacySkinFile = legacyFolder.resolve(safeName);
        return Files.exists(legacySkinFile);
    }

    /**
     * Syncs a skin to a player if they don't have it.
     */
    public static void syncSkinToPlayer(ServerPlayer player, BattleCloneEntity clone) {
        String skinName = clone.getSelectedSkin();
        if (skinName == null || skinName.isEmpty()) {
            return;
        }

        UUID playerId = player.getUUID();
        // This map is keyed by the raw skin name, while the file cache uses the sanitized name. "a
        // b" and "a_b" are therefore sent as separate skins even though they load the same file.
        Map<String, Boolean> playerCache = playerSkinCache.computeIfAbsent(playerId, k -> new HashMap<>());

        // Check if player already has this skin
        if (playerCache.containsKey(skinName)) {
            return;
        }

        // Load and send skin
        if (player.level() instanceof ServerLevel serverLevel) {
            byte[] skinData = loadSkin(serverLevel, skinName);
            if (skinData != null) {
                NetworkHelper.sendToClient(player, new SyncSkinPacket(clone.getId(), skinName, skinData));
                // A skin is marked as sent only after a packet goes out, so a missing skin is
                // looked up again on every call.
                playerCache.put(skinName, true);
                Constants.LOGGER.debug("Synced skin {} to player {}", skinName, player.getName().getString());
            }
        }
    }

    /**
     * Syncs a skin to all nearby players who might be able to see the entity.
     */
    public static void syncSkinToTracking(BattleCloneEntity clone) {
        String skinName = clone.getSelectedSkin();
        if (skinName == null || skinName.isEmpty()) {
            return;
        }

        if (!(clone.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        byte[] skinData = loadSkin(serverLevel, skinName);
        if (skinData == null) {
            return;
        }

        // One packet carrying the clone's entity id is reused for every player in range.
        SyncSkinPacket packet = new SyncSkinPacket(clone.getId(), skinName, skinData);

        // Send to all players within range
        for (ServerPlayer player : serverLevel.players()) {
            // This is a squared distance: 16384 = 128², so there is no square root per player.
            if (player.distanceToSqr(clone) < 16384.0) { // 128 block range
                UUID playerId = player.getUUID();
                Map<String, Boolean> playerCache = playerSkinCache.computeIfAbsent(playerId, k -> new HashMap<>());

                if (!playerCache.containsKey(skinName)) {
                    NetworkHelper.sendToClient(player, packet);
                    playerCache.put(skinName, true);
                }
            }
        }
    }

    /**
     * Clears the cache for a player.
     */
    public static void clearPlayerCache(UUID playerId) {
        // Skins are sent again on the next sync for this player.
        playerSkinCache.remove(playerId);
    }

    private static boolean validateSkinData(byte[] data) {
        try {
            // ImageIO.read returns null for data it cannot decode. Any format it reads passes
            // here, and only the dimensions are checked.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));

            if (image == null) {
                return false;
            }

            int width = image.getWidth();
            int height = image.getHeight();

            // Must be 64x64 (or legacy 64x32)
            return width == 64 && (height == 64 || height == 32);

        } catch (Exception e) {
            return false;
        }
    }

    private static String sanitizeFilename(String name) {
        // Every character other than a letter, digit, dot, underscore or hyphen becomes "_". For
        // example, "Red's skin" becomes "Red_s_skin".
        return name.replaceAll("[^a-zA-Z0-9._-]", "_");
    }
}
