/*
 * Mirrors each battle clone's configuration into one JSON file and pushes it back onto clones.
 * Server-side updates and removals rewrite the whole file under LOCK, keyed by the clone's UUID
 * string. The two apply methods read it and feed an entry's SNBT to the clone, while
 * applyingFromFile makes the update and removal hooks return early. Every write passes through
 * normalize, which sorts entries, stamps the current version and stores config as one canonical
 * SNBT line when it parses.
 */
package com.ralvivel.secretbasetrainer.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Persists full clone entity-config snapshots into a dedicated JSON file.
 */
public final class BattleCloneConfigFileManager {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Serialises every read-modify-write of the file within this process; reads take it too, so
     * they never overlap a write made by another call here.
     */
    private static final Object LOCK = new Object();
    private static final String FILE_NAME = "battle_clones.json";
    /**
     * A stored version different from this makes ensureFileExists rewrite the file, and every
     * write stamps this value because normalize builds a fresh CloneFileData.
     */
    private static final int FILE_VERSION = 3;
    private static final String SNBT_LINE_SEPARATOR = "\n";

    /**
     * True only during the apply call in applyEntryToClone; volatile so other threads see it, and
     * reset in a finally block so a throwing apply cannot leave the hooks switched off.
     */
    private static volatile boolean applyingFromFile = false;

    private BattleCloneConfigFileManager() {
    }

    public static boolean isApplyingFromFile() {
        return applyingFromFile;
    }

    /**
     * Creates an empty file when none exists; otherwise it rewrites only when the version differs
     * or some entry holds just the legacy blob, so a current file is left untouched.
     */
    public static void ensureFileExists() {
        Path path = getFilePath();
        if (path == null) {
            return;
        }

        synchronized (LOCK) {
            if (!Files.exists(path)) {
                writeSnapshot(path, new CloneFileData());
                return;
            }

            CloneFileData snapshot = readSnapshot(path);
            if (snapshot.version != FILE_VERSION || hasLegacyConfigFormatting(snapshot)) {
                // Lazy migration/format upgrade: rewrite old blob entries into one-line SNBT format.
                writeSnapshot(path, snapshot);
            }
        }
    }

    public static void onCloneUpdated(BattleCloneEntity clone) {
        // Client-side copies and changes made while applying from the file are skipped, so only
        // server state is written.
        if (clone == null || clone.level() == null || clone.level().isClientSide() || applyingFromFile) {
            return;
        }

        Path path = getFilePath();
        if (path == null) {
            return;
        }

        synchronized (LOCK) {
            CloneFileData snapshot = readSnapshot(path);
            // Replaces any earlier entry for the same UUID, refreshing its position and timestamp
            // too.
            snapshot.clones.put(clone.getUUID().toString(), buildEntry(clone));
            writeSnapshot(path, snapshot);
        }
    }

    public static void onCloneRemoved(BattleCloneEntity clone) {
        if (clone == null || clone.level() == null || clone.level().isClientSide() || applyingFromFile) {
            return;
        }

        Path path = getFilePath();
        if (path == null) {
            return;
        }

        synchronized (LOCK) {
            CloneFileData snapshot = readSnapshot(path);
            // Removing a UUID that is absent still rewrites the file, which normalizes it.
            snapshot.clones.remove(clone.getUUID().toString());
            writeSnapshot(path, snapshot);
        }
    }

    /**
     * Applies file config for a specific clone immediately.
     *
     * @return true if a valid config payload was found and applied.
     */
    public static boolean applyStoredConfigIfPresent(BattleCloneEntity clone) {
        if (clone == null || clone.level() == null || clone.level().isClientSide()) {
            return false;
        }

        Path path = getFilePath();
        if (path == null) {
            return false;
        }

        String cloneUuid = clone.getUUID().toString();

        CloneFileEntry entry;
        // Only the read is locked; the entry is applied after the lock is released.
        synchronized (LOCK) {
            CloneFileData snapshot = readSnapshot(path);
            entry = snapshot.clones.get(cloneUuid);
        }

        if (entry == null) {
            return false;
        }

        return applyEntryToClone(clone, cloneUuid, entry);
    }

    /** Applies file config to all currently loaded clone entities. */
    public static void applyFileConfigToLoadedClones(MinecraftServer server) {
        if (server == null) {
            return;
        }

        Path path = getFilePath();
        if (path == null) {
            return;
        }

        CloneFileData snapshot;
        synchronized (LOCK) {
            snapshot = readSnapshot(path);
        }

        if (snapshot.clones.isEmpty()) {
            return;
        }

        Map<UUID, BattleCloneEntity> loadedClones = collectLoadedClones(server);

        int applied = 0;
        int parseErrors = 0;

        // Worked case: entries keyed by a loaded clone's UUID, by a valid UUID whose clone is not
        // loaded, and by the text abc give applied=1 and parseErrors=1; the unloaded one counts as
        // neither.
        for (Map.Entry<String, CloneFileEntry> entry : snapshot.clones.entrySet()) {
            UUID cloneUuid;
            try {
                cloneUuid = UUID.fromString(entry.getKey());
            } catch (Exception ignored) {
                parseErrors++;
                continue;
            }

            BattleCloneEntity clone = loadedClones.get(cloneUuid);
            if (clone == null) {
                continue;
            }

            // False here means a blank or unparseable payload, and both count as parse errors.
            if (applyEntryToClone(clone, entry.getKey(), entry.getValue())) {
                applied++;
            } else {
                parseErrors++;
            }
        }

        // Nothing is logged when no loaded clone matched and every key parsed.
        if (applied > 0 || parseErrors > 0) {
            CobblemonSecretBaseTrainer.LOGGER.info(
                    "Applied battle clone config file to loaded clones: applied={}, parseErrors={}",
                    applied,
                    parseErrors
            );
        }
    }

    private static boolean applyEntryToClone(BattleCloneEntity clone, String cloneUuid, CloneFileEntry entry) {
        String configSnbt = getConfigSnbt(entry);
        // A blank payload is rejected without repair. A "{}" payload is not blank and applies as an
        // empty tag.
        if (configSnbt == null || configSnbt.isBlank()) {
            return false;
        }

        CompoundTag configTag;
        try {
            // Multi-line payloads from getConfigSnbt were joined with newlines, so they parse as
            // one SNBT text.
            configTag = TagParser.parseTag(configSnbt);
        } catch (Exception e) {
            CobblemonSecretBaseTrainer.LOGGER.warn(
                    "Failed to parse clone config SNBT for clone {}: {}",
                    cloneUuid,
                    e.getMessage()
            );
            // Repair malformed/corrupted file entries from current runtime state.
            rewriteCloneEntryFromLiveState(cloneUuid, clone);
            return false;
        }

        // Set only around the apply, so hook calls it triggers skip writing; the repair above runs
        // before it is set, so that repair does write.
        applyingFromFile = true;
        try {
            clone.applyPersistentConfigurationTagFromFile(configTag);
        } finally {
            applyingFromFile = false;
        }
        return true;
    }

    private static Map<UUID, BattleCloneEntity> collectLoadedClones(MinecraftServer server) {
        Map<UUID, BattleCloneEntity> clones = new HashMap<>();

        for (ServerLevel level : server.getAllLevels()) {
            // Finds only entities the levels currently hold; if two share a UUID, the later one
            // wins.
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof BattleCloneEntity clone) {
                    clones.put(clone.getUUID(), clone);
                }
            }
        }

        return clones;
    }

    private static CloneFileEntry buildEntry(BattleCloneEntity clone) {
        CloneFileEntry entry = new CloneFileEntry();
        // Stored as the dimension's resource location text, e.g. minecraft:the_nether.
        entry.dimension = clone.level().dimension().location().toString();

        entry.blockX = clone.blockPosition().getX();
        entry.blockY = clone.blockPosition().getY();
        entry.blockZ = clone.blockPosition().getZ();

        entry.x = clone.getX();
        entry.y = clone.getY();
        entry.z = clone.getZ();
        entry.yaw = clone.getYRot();

        // Wall-clock time of this write; nothing in this class reads it back.
        entry.updatedAtEpochMs = System.currentTimeMillis();
        // The tag becomes one canonical SNBT line, or {} when the clone returns null.
        entry.configSnbtLines = normalizeSnbtLines(clone.createPersistentConfigurationTagForFile());
        return entry;
    }

    private static void rewriteCloneEntryFromLiveState(String cloneUuid, BattleCloneEntity clone) {
        // Unlike onCloneUpdated, this ignores applyingFromFile and uses the key as given, so it
        // overwrites the entry that failed to parse.
        if (cloneUuid == null || cloneUuid.isBlank() || clone == null || clone.level() == null || clone.level().isClientSide()) {
            return;
        }

        Path path = getFilePath();
        if (path == null) {
            return;
        }

        synchronized (LOCK) {
            CloneFileData snapshot = readSnapshot(path);
            snapshot.clones.put(cloneUuid, buildEntry(clone));
            writeSnapshot(path, snapshot);
        }
    }

    private static Path getFilePath() {
        Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
        if (configDir == null) {
            return null;
        }
        // Resolves to <config dir>/cobblemon_secret_base_trainer/battle_clones.json; with no
        // config dir, every method that uses the file does nothing or returns false.
        return configDir.resolve("cobblemon_secret_base_trainer").resolve(FILE_NAME);
    }

    /**
     * Never returns null, and clones is never null. A missing, blank or unreadable file yields
     * empty data; an unreadable one is first moved to battle_clones.json.bak, so the next write
     * does not erase the entries it holds.
     */
    private static CloneFileData readSnapshot(Path path) {
        if (!Files.exists(path)) {
            return new CloneFileData();
        }

        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            if (json == null || json.isBlank()) {
                return new CloneFileData();
            }

            CloneFileData parsed = GSON.fromJson(json, CloneFileData.class);
            if (parsed == null) {
                return new CloneFileData();
            }

            // Covers a file whose clones key is null, keeping the never-null rule above.
            if (parsed.clones == null) {
                parsed.clones = new LinkedHashMap<>();
            }
            return parsed;
        } catch (Exception e) {
            CobblemonSecretBaseTrainer.LOGGER.error("Failed to read battle clone config file, moving it to {}.bak", FILE_NAME, e);
            try {
                // REPLACE_EXISTING means only the most recent unreadable file is kept in the .bak.
                Files.move(path, path.resolveSibling(FILE_NAME + ".bak"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception moveError) {
                CobblemonSecretBaseTrainer.LOGGER.error("Failed to move battle clone config file aside: {}", moveError.getMessage());
            }
            return new CloneFileData();
        }
    }

    private static void writeSnapshot(Path path, CloneFileData snapshot) {
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }

            // Write failures are only logged, so callers cannot tell that the change was not
            // saved.
            String json = GSON.toJson(normalize(snapshot));
            Files.writeString(path, json, StandardCharsets.UTF_8);
        } catch (Exception e) {
            CobblemonSecretBaseTrainer.LOGGER.error("Failed to write battle clone config file", e);
        }
    }

    private static CloneFileData normalize(CloneFileData snapshot) {
        CloneFileData normalized = new CloneFileData();
        if (snapshot == null) {
            return normalized;
        }

        if (snapshot.clones == null || snapshot.clones.isEmpty()) {
            return normalized;
        }

        // Sorting by UUID string keeps the entry order the same across writes, whatever order
        // updates came in; null entries become default entries through normalizeEntry.
        snapshot.clones.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> normalized.clones.put(entry.getKey(), normalizeEntry(entry.getValue())));

        return normalized;
    }

    private static boolean hasLegacyConfigFormatting(CloneFileData snapshot) {
        if (snapshot == null || snapshot.clones == null || snapshot.clones.isEmpty()) {
            return false;
        }

        for (CloneFileEntry entry : snapshot.clones.values()) {
            if (entry == null) {
                continue;
            }

            // Legacy means no line list (missing or empty) but a non-blank configSnbt blob.
            boolean hasLegacyField = (entry.configSnbtLines == null || entry.configSnbtLines.isEmpty())
                    && entry.configSnbt != null && !entry.configSnbt.isBlank();
            if (hasLegacyField) {
                return true;
            }
        }

        return false;
    }

    private static CloneFileEntry normalizeEntry(CloneFileEntry source) {
        CloneFileEntry normalized = new CloneFileEntry();
        if (source == null) {
            return normalized;
        }

        normalized.dimension = source.dimension;
        normalized.blockX = source.blockX;
        normalized.blockY = source.blockY;
        normalized.blockZ = source.blockZ;
        normalized.x = source.x;
        normalized.y = source.y;
        normalized.z = source.z;
        normalized.yaw = source.yaw;
        normalized.updatedAtEpochMs = source.updatedAtEpochMs;
        // The legacy configSnbt field is not copied; its text is folded into configSnbtLines, so
        // after a rewrite only the line list remains.
        normalized.configSnbtLines = normalizeSnbtLines(getConfigSnbt(source));
        return normalized;
    }

    private static String getConfigSnbt(CloneFileEntry entry) {
        if (entry == null) {
            return "";
        }

        // Lines win over the blob; e.g. ["{a:1,", "b:2}"] joins to {a:1,\nb:2}.
        if (entry.configSnbtLines != null && !entry.configSnbtLines.isEmpty()) {
            return String.join(SNBT_LINE_SEPARATOR, entry.configSnbtLines);
        }

        return entry.configSnbt != null ? entry.configSnbt : "";
    }

    private static List<String> normalizeSnbtLines(CompoundTag tag) {
        return List.of(tag == null ? "{}" : tag.toString());
    }

    private static List<String> normalizeSnbtLines(String snbt) {
        // Null or blank input becomes a single {} line.
        if (snbt == null || snbt.isBlank()) {
            return List.of("{}");
        }

        // If the incoming payload is valid SNBT (including multiline), always persist
        // canonical single-line SNBT.
        try {
            CompoundTag parsed = TagParser.parseTag(snbt);
            return List.of(parsed.toString());
        } catch (Exception ignored) {
            // Keep non-SNBT legacy payloads intact as raw lines.
        }

        // Text that does not parse keeps its lines, with \r\n and lone \r turned into \n first, so
        // a\r\nb is stored as [a, b]. Applying such an entry to a loaded server clone fails to
        // parse and replaces it from the clone's live state.
        String normalized = snbt.replace("\r\n", "\n").replace("\r", "\n");
        List<String> lines = normalized.lines().toList();
        if (lines.isEmpty()) {
            return List.of("{}");
        }
        return lines;
    }

    /**
     * Root JSON object: the format version and entries keyed by clone UUID string, kept in
     * insertion order until normalize sorts them.
     */
    private static final class CloneFileData {
        int version = FILE_VERSION;
        Map<String, CloneFileEntry> clones = new LinkedHashMap<>();
    }

    /**
     * One clone's last saved position and config. Gson maps these fields by name, so renaming one
     * changes its JSON key and existing files lose that value on read.
     */
    private static final class CloneFileEntry {
        /**
         * Default kept by entries that normalizeEntry builds from a null source.
         */
        String dimension = "minecraft:overworld";
        int blockX;
        int blockY;
        int blockZ;
        double x;
        double y;
        double z;
        float yaw;
        long updatedAtEpochMs;
        /**
         * Null when the file has no line list, so a legacy entry's configSnbt blob is read.
         */
        List<String> configSnbtLines;

        // Legacy single-blob field. Read-only for compatibility.
        String configSnbt;
    }
}
