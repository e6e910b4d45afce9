package com.ralvivel.secretbasetrainer.audio;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;

/**
 * Builds the sounds.json of the dynamic music pack. Each sound path becomes its own event, so the
 * client plays "namespace:music/x" straight from the file at sounds/music/x.ogg.
 */
public final class MusicSoundRegistryData {

    private MusicSoundRegistryData() {
    }

    public static String buildJsonFromSoundPaths(String namespace, Collection<String> soundPaths, boolean stream) {
        JsonObject root = new JsonObject();
        if (soundPaths != null) {
            for (String soundPath : soundPaths) {
                if (soundPath == null || soundPath.isBlank() || root.has(soundPath)) {
                    continue;
                }
                JsonObject sound = new JsonObject();
                sound.addProperty("name", namespace + ":" + soundPath);
                // Streaming keeps long tracks out of memory.
                sound.addProperty("stream", stream);
                JsonArray sounds = new JsonArray();
                sounds.add(sound);
                JsonObject event = new JsonObject();
                event.add("sounds", sounds);
                root.add(soundPath, event);
            }
        }
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(root);
    }
}
