package com.ralvivel.secretbasetrainer.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.ralvivel.secretbasetrainer.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server-side configuration for Cobblemon Secret Base Trainer.
 * Stores settings like Cobblemon XP multiplier and forced level for clone battles.
 */
public class ServerConfig {
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "cobblemon_secret_base_trainer-server.json";
    
    /**
     * Created lazily by get(). load replaces the whole object rather than updating fields.
     */
    private static ServerConfig INSTANCE;
    
    /** Cobblemon XP multiplier for clone battles (0.0 to 1.0, default 1.0 = 100% XP) */
    private double cloneBattleXpMultiplier = 1.0;

    /** Forced level for clone battles (0 to 100, default 0) */
    private int forcedBattleLevel = 0;

    /** Enables the stuck clone battle timeout */
    private boolean stuckBattleTimeoutEnabled = true;

    /** Stuck battle timeout in seconds (10 to 3600) */
    private int stuckBattleTimeoutSeconds = 90;
    
    /**
     * Clamped on read as well, because Gson sets fields directly and skips the setters. A file
     * value of 1.5 reads as 1.0.
     */
    public double getCloneBattleXpMultiplier() {
        return Math.max(0.0, Math.min(1.0, cloneBattleXpMultiplier));
    }
    
    public void setCloneBattleXpMultiplier(double multiplier) {
        this.cloneBattleXpMultiplier = Math.max(0.0, Math.min(1.0, multiplier));
    }

    public int getForcedBattleLevel() {
        // A file value of 150 reads as 100, and -5 as 0.
        return Math.max(0, Math.min(100, forcedBattleLevel));
    }

    public void setForcedBattleLevel(int level) {
        this.forcedBattleLevel = Math.max(0, Math.min(100, level));
    }

    public boolean isStuckBattleTimeoutEnabled() {
        return stuckBattleTimeoutEnabled;
    }

    public void setStuckBattleTimeoutEnabled(boolean enabled) {
        this.stuckBattleTimeoutEnabled = enabled;
    }

    public int getStuckBattleTimeoutSeconds() {
        // A file value of 5 reads as 10 seconds, and 7200 as 3600.
        return Math.max(10, Math.min(3600, stuckBattleTimeoutSeconds));
    }

    public void setStuckBattleTimeoutSeconds(int seconds) {
        this.stuckBattleTimeoutSeconds = Math.max(10, Math.min(3600, seconds));
    }
    
    public static ServerConfig get() {
        if (INSTANCE == null) {
            INSTANCE = new ServerConfig();
        }
        return INSTANCE;
    }
    
    public static void load(Path configDir) {
        Path configPath = configDir.resolve(CONFIG_FILE);
        
        if (Files.exists(configPath)) {
            try {
                String json = Files.readString(configPath);
                // Keys missing from the file keep their field defaults, since Gson uses the
                // no-argument constructor. An empty file, which Gson reads as null, has none.
                INSTANCE = java.util.Objects.requireNonNullElseGet(GSON.fromJson(json, ServerConfig.class), ServerConfig::new);
                Constants.LOGGER.info("Loaded server config: cloneBattleXpMultiplier={}, forcedBattleLevel={}, stuckBattleTimeoutEnabled={}, stuckBattleTimeoutSeconds={}",
                    INSTANCE.getCloneBattleXpMultiplier(),
                    INSTANCE.getForcedBattleLevel(),
                    INSTANCE.isStuckBattleTimeoutEnabled(),
                    INSTANCE.getStuckBattleTimeoutSeconds());
            } catch (IOException e) {
                Constants.LOGGER.error("Failed to load server config, using defaults", e);
                // After a read failure the defaults are written over the existing file.
                INSTANCE = new ServerConfig();
                save(configDir);
            } catch (JsonParseException | NumberFormatException e) {
                // A malformed file (Gson reports a bad decimal as a NumberFormatException) is left
                // as it is for the admin to mend; the defaults apply until then.
                Constants.LOGGER.error("Malformed server config, using defaults", e);
                INSTANCE = new ServerConfig();
            }
        } else {
            Constants.LOGGER.info("Server config not found, creating default config");
            INSTANCE = new ServerConfig();
            save(configDir);
        }
    }
    
    public static void save(Path configDir) {
        try {
            Files.createDirectories(configDir);
            Path configPath = configDir.resolve(CONFIG_FILE);
            // Serializes the raw fields, so a value loaded out of range is written back unclamped.
            String json = GSON.toJson(get());
            Files.writeString(configPath, json);
            Constants.LOGGER.debug("Saved server config");
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to save server config", e);
        }
    }
    
    public static void reload(Path configDir) {
        // Reload is just a fresh load, including writing defaults when the file is missing.
        load(configDir);
    }
}
