/*
 * Drives BattleCloneConfigScreen as a player would. Right-clicking a placed clone opens the
 * screen, buttons are pressed and boxes typed by their translated text, and the results are read
 * back from the clone entity and from battle_clones.json in the config folder. The tests cover
 * saving every field, and who may open the screen. They also cover the gimmick and team-pool
 * sub-screens, which return to the same config screen object, and removing a clone. All of them
 * share the one Minecraft instance held in MC.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;
import com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.RemoveClonePacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** BattleCloneConfigScreen opened by a right-click, driven as a player would, and its sub-screens. */
class ConfigScreenTest {
    /**
     * K prefixes config-screen keys and G prefixes gimmick-screen keys. Widgets are looked up by
     * the translated text built from these keys.
     */
    private static final String K = "gui.cobblemon-secret-base-trainer.config.", G = "gui.cobblemon-secret-base-trainer.gimmick.";
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Turns a key and its arguments into the exact string that a widget or chat message shows, so
     * assertions compare against rendered text.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /**
     * The clones object is keyed by the clone's UUID string. Each entry's configSnbtLines array
     * holds the saved config as SNBT in its first line.
     */
    private static JsonObject fileEntries() throws Exception {
        Path file = CONFIG_DIR.resolve("cobblemon_secret_base_trainer").resolve("battle_clones.json");
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("clones");
    }

    @Test
    void ownerRightClicksSetsTheCloneUpAndSaves() throws Exception {
        ServerPlayer owner = withParty(join("CfgOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = placeClone(owner);
        // A blank 64x64 PNG in the skins folder gives the skin button a custom choice named
        // cfg_skin.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png",
                Files.createDirectories(Path.of(CloneSkinManager.getSkinsFolder())).resolve("cfg_skin.png").toFile());
        assertInstanceOf(BattleCloneConfigScreen.class, rightClick(owner, clone));

        // Save stays off until a format is chosen; pressed anyway it only warns.
        Button save = widget(K + "save");
        assertFalse(save.active);
        press(K + "save");
        assertEquals(tr(K + "select_format_warning"), lastMessage(owner));
        assertFalse(clone.isConfigured());

        press(K + "double_battle");
        // The AI button is found by its text with the medium argument. One press moves it on, and
        // the saved value below is Hard.
        press(K + "ai_prefix", Component.translatable(K + "ai.medium"));
        press(K + "monotype");
        press(K + "no_legendary");
        press(K + "line_of_sight_battle");
        type(widget(K + "name"), "Gym Ace");
        // The Cooldown and LOS boxes are found by their literal text rather than by a key.
        type(widget("Cooldown"), "15");
        type(widget("LOS"), "12");
        type(widget(K + "link_id"), "celadon_city_gym_leader_rematch_two");
        type(widget(K + "required_defeats"), "pewter_gym, cerulean-trial, viridian_gym");
        type(widget(K + "locked_message"), "%clone% stays sealed until you beat: %missing%");
        Button skin = widget(K + "skin_owner");
        // The skin button cycles through its choices, so it is pressed until it shows cfg_skin.
        // The limit of 20 presses keeps the loop bounded if that choice never appears.
        for (int i = 0; i < 20 && !skin.getMessage().getString().equals(tr(K + "skin_custom", "cfg_skin")); i++) skin.onPress();
        press(K + "save");

        assertEquals(tr(K + "saved"), lastMessage(owner));
        // Choosing a double battle is stored as the GEN_9_DOUBLES format.
        assertEquals("GEN_9_DOUBLES", clone.getBattleFormat());
        assertEquals("Hard", clone.getAIDifficulty());
        assertTrue(clone.isMonotype() && clone.isNoLegendary() && clone.isLineOfSightBattleEnabled());
        // No held items was never pressed, so it stays off.
        assertFalse(clone.isNoHeldItems());
        assertEquals(12, clone.getLineOfSightBattleRange());
        assertEquals(15, clone.getBattleCooldownMinutes());
        assertEquals("Gym Ace", clone.getCloneCustomName());
        assertEquals("cfg_skin.png", clone.getSelectedSkin());
        // The file holds the same values as the entity, read here from the SNBT stored under the
        // clone's UUID.
        CompoundTag stored = TagParser.parseTag(fileEntries().getAsJsonObject(clone.getUUID().toString())
                .getAsJsonArray("configSnbtLines").get(0).getAsString());
        assertEquals(15, stored.getInt("BattleCooldownMinutes"));
        assertEquals("Hard", stored.getString("AIDifficulty"));

        rightClick(owner, clone); // reopened and saved unchanged: the long texts stay whole
        press(K + "save");
        // The 35-character link id comes back whole. The comma list comes back as three names with
        // the spaces after the commas trimmed.
        assertEquals("celadon_city_gym_leader_rematch_two", clone.getLinkId());
        assertEquals(List.of("pewter_gym", "cerulean-trial", "viridian_gym"), clone.getRequiredDefeatLinkIds());
        assertEquals("%clone% stays sealed until you beat: %missing%", clone.getRequiredDefeatsLockedMessage());
    }

    @Test
    void onlyTheOwnerOrAnOperatorEmptyHandedGetsTheScreen() {
        ServerPlayer owner = withParty(join("RightsOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = placeClone(owner);
        // A non-owner joined as a non-operator gets no screen, while RightsOp, joined with true,
        // does get one.
        assertNull(rightClick(join("RightsStranger", false), clone));
        assertInstanceOf(BattleCloneConfigScreen.class, rightClick(join("RightsOp", true), clone));

        MC.setLocalPlayer(owner); // holding the Battle Clone item is for placing and copying
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModContent.BATTLE_CLONE_ITEM.get()));
        // The interact event is posted straight to the NeoForge bus while the owner holds the
        // clone item, and no screen may open.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(MC.player, InteractionHand.MAIN_HAND, clone));
        assertNull(MC.screen);
    }

    @Test
    void gimmickSlotsChosenOnTheirPageAreStoredOnSave() {
        ServerPlayer owner = withParty(join("GimOwner", false), pokemon("pikachu", 20), pokemon("charmander", 20));
        BattleCloneEntity clone = placeClone(owner);
        Screen config = rightClick(owner, clone);
        type(widget(K + "name"), "Celadon Mirror");
        type(widget("Cooldown"), "9");
        press(K + "gimmick_slots");
        assertInstanceOf(BattleCloneGimmickConfigScreen.class, MC.screen);
        press(G + "button", Component.translatable(G + "tera"), Component.translatable(G + "on")); // slot 1 Tera off
        press(G + "save");
        // Saving the gimmick page returns to the very same config screen object, which is why the
        // name and cooldown typed earlier survive.
        assertSame(config, MC.screen);
        // Save on the config screen still needs a format to be chosen.
        press(K + "single_battle");
        press(K + "save");

        assertTrue(clone.isTeraSlotRestrictionEnabled());
        // Only slot 2 stays allowed for Tera, so the restriction is on with that single slot.
        assertEquals(Set.of(2), Set.copyOf(clone.getAllowedTeraSlots()));
        assertFalse(clone.isDynamaxSlotRestrictionEnabled()); // every slot left on: no restriction
        assertEquals("Celadon Mirror", clone.getCloneCustomName()); // typed before the sub-screen, kept after it
        assertEquals(9, clone.getBattleCooldownMinutes());
    }

    @Test
    void poolChosenOnItsScreenGoesOutWithTheConfigAndAChallengeFieldsOneOfItsTeams() {
        var access = SERVER.registryAccess();
        // Three saved teams each hold one Pokémon at a distinct level (70, 33, 5), so the fielded
        // level shows which team was picked.
        for (Object[] t : new Object[][] {{"PoolA", "mewtwo", 70}, {"PoolB", "charmander", 33}, {"PoolC", "pikachu", 5}}) {
            SavedTeamsManager.saveTeamWithFullData((String) t[0], List.of(),
                    List.of(pokemon((String) t[1], (int) t[2]).saveToJSON(access, new JsonObject()).toString()));
        }
        ServerPlayer owner = withParty(join("PoolOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = placeClone(owner);
        rightClick(owner, clone);
        press(K + "random_saved_teams");
        // The manage_pool text carries the number of pooled teams: 0 here, and 2 after two rows
        // are picked.
        press(K + "manage_pool", 0);
        Screen pool = MC.screen;
        assertInstanceOf(CloneTeamPoolScreen.class, pool);
        List<String> rows = SavedTeamsManager.getSavedTeams().stream().map(t -> t.name).toList();
        AbstractWidget done = widget(K + "pool_done");
        int listTop = pool.height - (done.getY() + 20) + 34; // panel top (to a pixel) + header
        for (String name : List.of("PoolA", "PoolB")) {
            // Row n is hit at listTop + n*18 + 8, for example listTop + 44 for the third row. Each
            // row is rendered at that mouse position before the click.
            int x = done.getX(), y = listTop + rows.indexOf(name) * 18 + 8;
            pool.render(new GuiGraphics(), x, y, 0);
            pool.mouseClicked(x, y, 0);
        }
        press(K + "pool_done");
        assertNotNull(widget(K + "manage_pool", 2));
        press(K + "single_battle");
        press(K + "save");

        assertTrue(clone.isRandomSavedTeamsOnChallenge());
        assertEquals(List.of("PoolA", "PoolB"), clone.getRandomSavedTeamPoolNames());
        PokemonBattle battle = challenge(clone, withParty(join("PoolChal", false), pokemon("pikachu", 20)));
        assertNotNull(battle);
        // The first level must be 70 or 33, because PoolC (level 5) was left out of the pool.
        assertTrue(List.of(70, 33).contains(clone.getClonedTeam().get(0).getLevel()));
        battle.end();
    }

    @Test
    void removeDiscardsTheCloneForItsOwnerOrAnOperatorOnly() throws Exception {
        ServerPlayer owner = withParty(join("RmOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity mine = placeClone(owner), other = placeClone(owner);
        String key = mine.getUUID().toString();
        mine.tick(); // its first tick enters it in the file
        assertTrue(fileEntries().has(key));
        MC.setLocalPlayer(join("RmStranger", false));
        // A remove packet sent directly from a stranger's client must leave the clone in place.
        NetworkHelper.sendToServer(new RemoveClonePacket(mine.getId()));
        assertFalse(mine.isRemoved());

        rightClick(owner, mine);
        press(K + "remove");
        assertTrue(mine.isRemoved());
        assertNull(MC.screen);
        // Removing the clone also deletes its entry from the file.
        assertFalse(fileEntries().has(key));

        // An operator can remove a clone they do not own.
        rightClick(join("RmOp", true), other);
        press(K + "remove");
        assertTrue(other.isRemoved());
    }
}
