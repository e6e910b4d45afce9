/*
 * Checks that MusicFileIndex.rebuild over a folder keeps the .ogg and .wav files but not the .txt
 * file, and gives each kept file a distinct sound path under music/. It also checks that a folder
 * that does not exist yields no entries.
 */
package com.ralvivel.secretbasetrainer.audio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicFileIndexTest {

    @Test
    void givesEachAudioFileAUniqueValidSoundPath(@TempDir Path dir) throws Exception {
        for (String name : List.of("My Theme!.ogg", "my theme_.OGG", "boss.wav", "notes.txt")) {
            Files.writeString(dir.resolve(name), "x");
        }
        MusicFileIndex index = new MusicFileIndex(dir);
        index.rebuild();

        List<MusicFileIndex.Entry> entries = List.copyOf(index.getEntries().values());
        assertEquals(List.of("boss.wav", "My Theme!.ogg", "my theme_.OGG"), entries.stream().map(MusicFileIndex.Entry::fileName).toList());
        // Both theme names lower-case to my_theme_ because the ! and the _ both become
        // underscores. The second one gets the suffix _2, so the two paths stay distinct.
        assertEquals(List.of("music/boss", "music/my_theme_", "music/my_theme__2"), entries.stream().map(MusicFileIndex.Entry::soundPath).toList());
        // The extension comes out lower-cased, since the third entry's file ends in .OGG.
        assertEquals("ogg", entries.get(2).extension());
        assertEquals(dir.resolve("boss.wav"), entries.get(0).filePath());

        MusicFileIndex missing = new MusicFileIndex(dir.resolve("absent"));
        missing.rebuild();
        assertTrue(missing.getEntries().isEmpty());
    }
}
