package com.ralvivel.secretbasetrainer.audio;

import com.ralvivel.secretbasetrainer.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Lists the audio files of the music folder and gives each one a sound path for the dynamic
 * resource pack, such as "My Theme.ogg" -> "music/my_theme". Only .ogg files can be played; other
 * audio files are listed so callers can skip them.
 */
public class MusicFileIndex {

    private static final Set<String> AUDIO_EXTENSIONS = Set.of("ogg", "wav", "mp3");

    /**
     * extension is lower case without the dot. soundPath is a valid resource path under music/,
     * unique within the index.
     */
    public record Entry(String fileName, String soundPath, String extension, Path filePath) {
    }

    private final Path dir;
    private Map<String, Entry> entries = Map.of();

    public MusicFileIndex(Path dir) {
        this.dir = dir;
    }

    /**
     * Rescans the folder (top level only). A missing or unreadable folder leaves the index empty.
     */
    public void rebuild() {
        List<Path> files = new ArrayList<>();
        if (dir != null && Files.isDirectory(dir)) {
            try (Stream<Path> stream = Files.list(dir)) {
                stream.filter(Files::isRegularFile)
                        .filter(p -> AUDIO_EXTENSIONS.contains(extensionOf(p.getFileName().toString())))
                        .forEach(files::add);
            } catch (IOException e) {
                Constants.LOGGER.warn("Failed to list music folder {}: {}", dir, e.getMessage());
            }
        }
        // Sorted by name so that sound paths, and the suffixes that keep them unique, are the
        // same on every scan.
        files.sort(Comparator.comparing((Path p) -> p.getFileName().toString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(p -> p.getFileName().toString()));

        Map<String, Entry> indexed = new LinkedHashMap<>();
        Set<String> usedPaths = new HashSet<>();
        for (Path file : files) {
            String fileName = file.getFileName().toString();
            String extension = extensionOf(fileName);
            String base = toResourceName(fileName.substring(0, fileName.length() - extension.length() - 1));
            String soundPath = "music/" + base;
            // "Theme.ogg" and "theme.ogg" both map to music/theme; the later one gets music/theme_2.
            for (int n = 2; !usedPaths.add(soundPath); n++) {
                soundPath = "music/" + base + "_" + n;
            }
            indexed.put(fileName, new Entry(fileName, soundPath, extension, file));
        }
        entries = Collections.unmodifiableMap(indexed);
    }

    /**
     * Keyed by file name, in file name order. Empty until rebuild runs.
     */
    public Map<String, Entry> getEntries() {
        return entries;
    }

    private static String extensionOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Lower-cases and replaces every character outside [a-z0-9_.-] with '_'.
     */
    private static String toResourceName(String name) {
        StringBuilder out = new StringBuilder(name.length());
        for (char c : name.toLowerCase(Locale.ROOT).toCharArray()) {
            boolean valid = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-';
            out.append(valid ? c : '_');
        }
        return out.length() == 0 ? "track" : out.toString();
    }
}
