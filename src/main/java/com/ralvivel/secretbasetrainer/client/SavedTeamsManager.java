package com.ralvivel.secretbasetrainer.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

/**
 * Manages saved teams persistence on the client side.
 * Saves teams to a JSON file in the config directory.
 */
@Environment(EnvType.CLIENT)
public class SavedTeamsManager {

    /**
     * One shared Gson instance. Pretty printing keeps the saved file readable and hand-editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * This path is relative and is resolved against the game directory in getSaveFile.
     */
    private static final String SAVED_TEAMS_FILE = "config/cobblemon-secret-base-trainer/saved_teams.json";

    /**
     * The list is filled lazily by ensureLoaded. Every public method calls ensureLoaded before
     * touching the list.
     */
    private static List<SavedTeam> savedTeams = new ArrayList<>();
    /**
     * This flips to true even when the load failed, so a bad file is not re-read. The bad file is
     * kept beside as saved_teams.json.bak before the next save writes the in-memory list.
     */
    private static boolean loaded = false;

    // ===== Data Classes =====

    /**
     * Represents a saved team: summaries plus, optionally, the serialized Pokemon data.
     */
    public static class SavedTeam {
        public String name;
        public long savedAt;
        public List<TeamInfoPacket.PokemonSummary> pokemon;
        /**
         * Serialized Pokemon data, one string per Pokemon.
         * Empty list means this team was saved in summary-only format.
         */
        public List<String> pokemonJson;

        /**
         * Used when reading from JSON. A team stored without pokemonJson keeps it null until the
         * pass in loadFromDisk.
         */
        public SavedTeam() {}

        public SavedTeam(String name, List<TeamInfoPacket.PokemonSummary> pokemon, List<String> pokemonJson) {
            this.name = name;
            this.savedAt = System.currentTimeMillis();
            // Both lists are copied, so later changes to the caller's lists do not reach the saved
            // team. A null list throws here.
            this.pokemon = new ArrayList<>(pokemon);
            this.pokemonJson = new ArrayList<>(pokemonJson);
        }

        // Constructor without serialized data (summary-only)
        public SavedTeam(String name, List<TeamInfoPacket.PokemonSummary> pokemon) {
            this(name, pokemon, new ArrayList<>());
        }
    }

    // ===== Initialization =====

    public static void ensureLoaded() {
        if (!loaded) {
            loadFromDisk();
            loaded = true;
        }
    }

    // ===== Public API =====

    public static List<SavedTeam> getSavedTeams() {
        ensureLoaded();
        // The list itself is a copy, but the SavedTeam objects are shared, so edits to a team show
        // up in memory.
        return new ArrayList<>(savedTeams);
    }

    /**
     * Save a team with full Pokemon data preserved.
     * The pokemonJson list contains the serialized Pokemon data.
     */
    public static void saveTeamWithFullData(String name, List<TeamInfoPacket.PokemonSummary> summaries, List<String> pokemonJson) {
        ensureLoaded();

        // Remove existing team with same name
        savedTeams.removeIf(t -> t.name.equals(name));

        // Add new team with full data
        savedTeams.add(new SavedTeam(name, summaries, pokemonJson));

        // Every change rewrites the whole file.
        saveToDisk();
    }

    /**
     * Save a team with summary data only.
     * Use saveTeamWithFullData() instead when you have the full Pokemon data.
     */
    public static void saveTeam(String name, List<TeamInfoPacket.PokemonSummary> team) {
        saveTeamWithFullData(name, team, new ArrayList<>());
    }

    /**
     * Deleting a name that does not exist still rewrites the file.
     */
    public static void deleteTeam(String name) {
        ensureLoaded();
        savedTeams.removeIf(t -> t.name.equals(name));
        saveToDisk();
    }

    public static SavedTeam getTeam(String name) {
        ensureLoaded();
        return savedTeams.stream()
                .filter(t -> t.name.equals(name))
                .findFirst()
                .orElse(null);
    }

    /**
     * Check if a saved team has full serialized Pokemon data (not just summaries).
     */
    public static boolean hasFullData(SavedTeam team) {
        // The null check covers teams built with the no-arg constructor that never went through
        // loadFromDisk.
        return team.pokemonJson != null && !team.pokemonJson.isEmpty();
    }

    // ===== File I/O =====

    private static File getSaveFile() {
        File gameDir = Minecraft.getInstance().gameDirectory;
        return new File(gameDir, SAVED_TEAMS_FILE);
    }

    private static void loadFromDisk() {
        File file = getSaveFile();

        if (!file.exists()) {
            savedTeams = new ArrayList<>();
            return;
        }

        try (FileReader reader = new FileReader(file)) {
            Type listType = new TypeToken<List<SavedTeam>>() {}.getType();
            List<SavedTeam> loadedTeams = GSON.fromJson(reader, listType);
            // Gson returns null for an empty file, which is treated as no saved teams.
            savedTeams = loadedTeams != null ? loadedTeams : new ArrayList<>();

            // Ensure pokemonJson is never null after loading
            for (SavedTeam team : savedTeams) {
                if (team.pokemonJson == null) {
                    team.pokemonJson = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            // Any read or parse error starts from an empty list. The unreadable file is moved
            // aside, so the next save does not destroy the teams it holds.
            System.err.println("[SecretBaseTrainer] Failed to load saved teams: " + e.getMessage());
            savedTeams = new ArrayList<>();
            file.renameTo(new File(file.getPath() + ".bak"));
        }
    }

    private static void saveToDisk() {
        File file = getSaveFile();
        // Creates the config folders on first save. The result is ignored; if creation fails, the
        // write below fails and only logs.
        file.getParentFile().mkdirs();

        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(savedTeams, writer);
        } catch (Exception e) {
            System.err.println("[SecretBaseTrainer] Failed to save teams: " + e.getMessage());
        }
    }
}
