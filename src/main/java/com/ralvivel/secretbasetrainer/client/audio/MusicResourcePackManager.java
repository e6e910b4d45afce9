/*
 * Builds a client resource pack on disk from the .ogg files in a config music folder, then offers
 * it to the game as a pack. rebuildPack first sets up the pack folder and pack.mcmeta and empties
 * the sounds folder. It then copies each ogg entry from MusicFileIndex under its sound path,
 * writes sounds.json from those paths, and stores the file-name-to-sound-path map in a static
 * field. That field is shared state: getSoundPathForFileName reads it, and
 * buildPackAndGetRootPathIfNeeded rebuilds only while it is empty.
 */
package com.ralvivel.secretbasetrainer.client.audio;

import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.audio.MusicFileIndex;
import com.ralvivel.secretbasetrainer.audio.MusicSoundRegistryData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;

public final class MusicResourcePackManager {
    public static final String MUSIC_DIR = "config/cobblemon_secret_base_trainer/music";
    public static final String PACK_ROOT_DIR = "config/cobblemon_secret_base_trainer/music_resource_pack";
    public static final String PACK_ID = "cobblemon_secret_base_trainer:music_config";

    private static final String PACK_DESCRIPTION = "Cobblemon Secret Base Trainer - Dynamic Music Pack";
    /**
     * Written as given into the pack_format field of pack.mcmeta on every rebuild.
     */
    private static final int PACK_FORMAT = 34;

    /**
     * Replaced by a copy of the new map after each rebuild that gets past directory setup, so
     * edits to the map in a returned BuildResult never reach lookups; if setup fails it keeps its
     * previous value.
     */
    private static Map<String, String> lastBuiltMapping = Map.of();

    private MusicResourcePackManager() {
    }

    /**
     * The map holds only files that were actually copied; it is empty when setup fails or the
     * music folder is missing.
     */
    public record BuildResult(Path packRoot, Map<String, String> fileNameToSoundPath) {
    }

    public static BuildResult rebuildPack() {
        Path packRoot = Path.of(PACK_ROOT_DIR);
        Path assetsRoot = packRoot.resolve("assets").resolve("cobblemon_secret_base_trainer");
        Path soundsDir = assetsRoot.resolve("sounds");
        Path packMeta = packRoot.resolve("pack.mcmeta");
        Path soundsJson = assetsRoot.resolve("sounds.json");

        // pack.mcmeta is rewritten on every rebuild, not only when absent.
        try {
            Files.createDirectories(soundsDir);
            writePackMeta(packMeta);
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to initialize music resource pack directories: {}", e.getMessage(), e);
            // Returns early without touching lastBuiltMapping or sounds.json.
            return new BuildResult(packRoot, Map.of());
        }

        try {
            // A failed clean is only logged and the build goes on, so leftover files stay in the
            // pack next to the new copies.
            deleteDirectoryContents(soundsDir);
        } catch (IOException e) {
            Constants.LOGGER.warn("Failed to clean sounds directory: {}", e.getMessage());
        }

        Map<String, String> fileNameToSoundPath = new LinkedHashMap<>();
        Path musicDir = Path.of(MUSIC_DIR);
        // The sound files were deleted above, so sounds.json and the lookups are emptied to match.
        if (!Files.exists(musicDir)) {
            Constants.LOGGER.warn("Music directory not found: {}", musicDir.toAbsolutePath());
            lastBuiltMapping = Map.of();
            soundsJson.toFile().delete();
            return new BuildResult(packRoot, Map.of());
        }

        MusicFileIndex index = new MusicFileIndex(musicDir);
        index.rebuild();

        for (MusicFileIndex.Entry entry : index.getEntries().values()) {
            // Only entries whose extension is exactly "ogg" pass; every other file in the index is
            // skipped.
            if (!"ogg".equals(entry.extension())) {
                continue;
            }
            String fileName = entry.fileName();
            String soundPath = entry.soundPath();
            // A sound path such as "battle/theme" lands at sounds/battle/theme.ogg.
            Path target = soundsDir.resolve(soundPath + ".ogg");
            try {
                // Sound paths with folders need their parent directories made before the copy.
                Files.createDirectories(target.getParent());
                Files.copy(entry.filePath(), target, StandardCopyOption.REPLACE_EXISTING);
                // Added only after a successful copy, so sounds.json never names a file that
                // failed to copy; a repeated file name overwrites the earlier value but keeps its
                // first position in the LinkedHashMap.
                fileNameToSoundPath.put(fileName, soundPath);
                Constants.LOGGER.debug("Added music file to pack: {} -> {}", fileName, target);
            } catch (IOException e) {
                Constants.LOGGER.error("Failed to copy music file into pack: {} -> {} ({})",
                        fileName, target, e.getMessage(), e);
            }
        }

        try {
            // A write failure is logged and the mapping is still stored below.
            writeSoundsJson(soundsJson, fileNameToSoundPath);
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to write sounds.json: {}", e.getMessage(), e);
        }

        lastBuiltMapping = new LinkedHashMap<>(fileNameToSoundPath);
        return new BuildResult(packRoot, fileNameToSoundPath);
    }

    private static void writePackMeta(Path packMeta) throws IOException {
        String json = "{\n" +
                "  \"pack\": {\n" +
                "    \"pack_format\": " + PACK_FORMAT + ",\n" +
                "    \"description\": \"" + PACK_DESCRIPTION + "\"\n" +
                "  }\n" +
                "}\n";
        Files.createDirectories(packMeta.getParent());
        Files.writeString(packMeta, json, StandardCharsets.UTF_8);
    }

    private static void writeSoundsJson(Path soundsJson, Map<String, String> mapping) throws IOException {
        Files.createDirectories(soundsJson.getParent());
        // Only the sound paths are passed, so sounds.json entries come from the map values, not
        // the original file names.
        String json = MusicSoundRegistryData.buildJsonFromSoundPaths("cobblemon_secret_base_trainer", mapping.values(), true);
        Files.writeString(soundsJson, json, StandardCharsets.UTF_8);
    }

    /**
     * Depth-first: each subfolder is emptied before it is deleted, and the given folder itself is
     * kept.
     */
    private static void deleteDirectoryContents(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path child : stream) {
                if (Files.isDirectory(child)) {
                    deleteDirectoryContents(child);
                    Files.deleteIfExists(child);
                } else {
                    Files.deleteIfExists(child);
                }
            }
        }
    }

    public static String getPackId() {
        return PACK_ID;
    }

    public static Path getPackRootPath() {
        return Path.of(PACK_ROOT_DIR);
    }

    public static BuildResult buildPackForRegistration() {
        return rebuildPack();
    }

    /**
     * The build result is ignored; the returned path is the same folder rebuildPack used.
     */
    public static Path buildPackAndGetRootPath() {
        rebuildPack();
        return Path.of(PACK_ROOT_DIR);
    }

    public static Path buildPackAndGetRootPathIfNeeded() {
        Objects.requireNonNull(PACK_ROOT_DIR, "PACK_ROOT_DIR");
        // The mapping is also empty when the music folder is missing or holds no copied ogg files,
        // so in those cases every call rebuilds again.
        if (lastBuiltMapping.isEmpty()) {
            rebuildPack();
        }
        return Path.of(PACK_ROOT_DIR);
    }

    public static Pack buildClientPack() {
        BuildResult result = rebuildPack();
        Path packRoot = result.packRoot();
        // rebuildPack never returns a null root, but the folder can be absent when directory setup
        // failed.
        if (packRoot == null || !Files.exists(packRoot)) {
            Constants.LOGGER.warn("Dynamic music pack root not found: {}", packRoot);
            return null;
        }

        PackLocationInfo info = new PackLocationInfo(
                PACK_ID,
                Component.literal(PACK_DESCRIPTION),
                PackSource.BUILT_IN,
                Optional.empty()
        );

        // Both methods open the same folder, so the full pack ignores the metadata it is given.
        Pack.ResourcesSupplier supplier = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo location) {
                return new PathPackResources(location, packRoot);
            }

            @Override
            public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
                return new PathPackResources(location, packRoot);
            }
        };

        // The selection config marks the pack as required and places it at the top in a fixed
        // position, so its sounds take priority over packs below it.
        return Pack.readMetaAndCreate(
                info,
                supplier,
                PackType.CLIENT_RESOURCES,
                new PackSelectionConfig(true, Pack.Position.TOP, true)
        );
    }

    /**
     * Returns null for names not in the last build, including before any build has run.
     */
    public static String getSoundPathForFileName(String fileName) {
        return lastBuiltMapping.get(fileName);
    }
}
