/*
 * Checks battle_clones.json, the file that mirrors each clone's config, keyed by the clone's UUID.
 * Changing a clone rewrites its entry, and removing the clone drops the entry. A
 * ServerStartedEvent reads the file back and applies each entry to the loaded clone with that
 * UUID. Each config is stored as SNBT text in the configSnbtLines array; an older single
 * configSnbt string is also applied, and a file that cannot be parsed is copied to
 * battle_clones.json.bak before being replaced.
 */
package com.ralvivel.secretbasetrainer.config;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

class BattleCloneConfigFileTest {
    private static final Path FILE = CONFIG_DIR.resolve("cobblemon_secret_base_trainer").resolve("battle_clones.json");

    private static JsonObject entries() throws Exception {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().getAsJsonObject("clones");
    }

    @Test
    void fileMirrorsClonesIsReappliedOnStartAndDropsRemovedOnes() throws Exception {
        BattleCloneEntity clone = placeClone(withParty(join("Iris", false), pokemon("pikachu", 10)));
        // Changing a clone setting rewrites its entry in the file right away.
        clone.setRewardWinCommand("say first");
        String key = clone.getUUID().toString();
        JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        JsonObject entry = root.getAsJsonObject("clones").getAsJsonObject(key);
        // The first configSnbtLines element is the clone's config tag written as SNBT.
        CompoundTag config = TagParser.parseTag(entry.getAsJsonArray("configSnbtLines").get(0).getAsString());
        assertEquals("say first", config.getString("RewardWinCommand"));

        // An admin edits the file by hand; the server start applies it to the loaded clone.
        config.putString("RewardWinCommand", "say edited");
        JsonArray lines = new JsonArray();
        lines.add(config.toString());
        entry.add("configSnbtLines", lines);
        Files.writeString(FILE, root.toString());
        // The start event reads the edited file and applies it to the clone that is already
        // loaded.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(SERVER));
        assertEquals("say edited", clone.getRewardWinCommand());

        // Removing the clone drops its entry from the file.
        clone.discard();
        assertFalse(entries().has(key));
    }

    @Test
    void anOlderFilesConfigBlobIsAppliedAndAnUnreadableFileIsKeptAside() throws Exception {
        BattleCloneEntity clone = placeClone(withParty(join("Clair", false), pokemon("pikachu", 10)));
        clone.setRewardWinCommand("say first");
        String key = clone.getUUID().toString();
        // The current file is kept and restored in finally, so the forged contents do not leak
        // into other tests.
        String kept = Files.readString(FILE);
        try {
            CompoundTag config = TagParser.parseTag(entries().getAsJsonObject(key).getAsJsonArray("configSnbtLines").get(0).getAsString());
            config.putString("RewardWinCommand", "say legacy");
            // Builds the version 2 layout, where the whole config is one configSnbt string and not
            // a configSnbtLines array.
            JsonObject legacy = new JsonObject();
            legacy.addProperty("configSnbt", config.toString());
            JsonObject clones = new JsonObject();
            clones.add(key, legacy);
            JsonObject root = new JsonObject();
            root.addProperty("version", 2);
            root.add("clones", clones);
            Files.writeString(FILE, root.toString());
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(SERVER));
            assertEquals("say legacy", clone.getRewardWinCommand());

            // JSON missing its closing brace, so the file cannot be parsed.
            String broken = "{\"clones\": {\"" + key + "\": {\"configSnbtLines\": [\"{}\"]}";
            Files.writeString(FILE, broken);
            // The next write copies the unparsable text to battle_clones.json.bak and then writes
            // a fresh file that holds the clone again.
            clone.setRewardWinCommand("say after");
            assertEquals(broken, Files.readString(FILE.resolveSibling("battle_clones.json.bak")));
            assertTrue(entries().has(key));
        } finally {
            Files.writeString(FILE, kept);
        }
    }
}
