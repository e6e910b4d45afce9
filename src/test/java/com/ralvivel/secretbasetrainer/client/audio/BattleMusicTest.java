/*
 * Runs a clone's chosen music from start to end. A file is placed in the config music folder and
 * named in the clone's settings, and a player challenges the clone. The checks then expect the
 * file copied into the dynamic resource pack, a streaming entry for it in sounds.json, the pack
 * selected, and a looping track playing. The track must then survive an end notice for an
 * unrelated battle id, and it must stop once this battle is won and ended.
 */
package com.ralvivel.secretbasetrainer.client.audio;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.BattleMusicPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class BattleMusicTest {

    @Test
    void cloneBattleMusicLoopsFromTheDynamicPackUntilThatBattleEnds() throws Exception {
        Path music = Files.createDirectories(CONFIG_DIR.resolve("cobblemon_secret_base_trainer/music"));
        // Any bytes would do here, because they are only compared with the copy made inside the
        // pack.
        byte[] ogg = {79, 103, 103, 83};
        Files.write(music.resolve("x.ogg"), ogg);
        ServerPlayer owner = withParty(join("MusicOwner", false), pokemon("pikachu", 30));
        // The setting holds the file name with its extension, while the sound id drops it, so
        // x.ogg becomes music/x.
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> s.music = "x.ogg");
        ServerPlayer fan = withParty(join("MusicFan", false), pokemon("charmander", 30));
        Minecraft mc = Minecraft.getInstance();
        mc.setLocalPlayer(fan);

        PokemonBattle battle = challenge(clone, fan);

        Path assets = Path.of(MusicResourcePackManager.PACK_ROOT_DIR, "assets/cobblemon_secret_base_trainer");
        assertArrayEquals(ogg, Files.readAllBytes(assets.resolve("sounds/music/x.ogg")));
        JsonObject sound = JsonParser.parseString(Files.readString(assets.resolve("sounds.json"))).getAsJsonObject()
                .getAsJsonObject("music/x").getAsJsonArray("sounds").get(0).getAsJsonObject();
        assertEquals("cobblemon_secret_base_trainer:music/x", sound.get("name").getAsString());
        assertTrue(sound.get("stream").getAsBoolean());
        assertTrue(mc.getResourcePackRepository().getSelectedIds().contains(MusicResourcePackManager.PACK_ID));
        SoundManager sounds = mc.getSoundManager();
        // The clone's track is taken to be the last sound played, and index also marks where the
        // final scan starts.
        int index = sounds.getPlayed().size() - 1;
        SoundInstance track = sounds.getPlayed().get(index);
        assertEquals("cobblemon_secret_base_trainer:music/x", track.getLocation().toString());
        assertTrue(track.isLooping());
        assertTrue(sounds.isActive(track));

        // A random UUID matches no running battle, so this end notice must leave the current track
        // playing.
        NetworkHelper.sendToClient(fan, new BattleMusicPacket(UUID.randomUUID(), "x.ogg", true));
        assertTrue(sounds.isActive(track), "another battle's end leaves this track playing");

        // Actor 0 is listed as the winner and actor 1 as the loser. After end(), no sound played
        // from index onward may still be active, whichever of the two steps stopped it.
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(battle,
                List.of(battle.getActors().get(0)), List.of(battle.getActors().get(1))));
        battle.end();
        assertTrue(sounds.getPlayed().stream().skip(index).noneMatch(sounds::isActive), "the battle's music stopped");
    }
}
