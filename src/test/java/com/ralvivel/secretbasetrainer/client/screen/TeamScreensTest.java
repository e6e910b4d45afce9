/*
 * Drives the team screens and team packets end to end through the shared test host. Clones are
 * placed for joined players, and their config screen is opened by a right click. TeamViewScreen
 * then opens LoadTeamScreen, and both act on SavedTeamsManager, whose list is written to
 * saved_teams.json under the config folder. The click helpers work out screen coordinates from the
 * same list sizes the screen lays out, so they must run while a LoadTeamScreen is the current
 * screen. Packet tests switch the client's local player to choose who the server sees as sender.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.LoadTeamPacket;
import com.ralvivel.secretbasetrainer.network.RequestTeamPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J15: View team shows the clone's team; Save writes it to saved_teams.json; Load puts it on a clone; X deletes it. */
class TeamScreensTest {
    /**
     * Translation-key prefixes: K for config-screen buttons and T for team-screen buttons, joined
     * with a suffix such as "view_team" or "save" to find a widget by its label key.
     */
    private static final String K = "gui.cobblemon-secret-base-trainer.config.", T = "gui.cobblemon-secret-base-trainer.team.";
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * The file SavedTeamsManager writes, which the tests read back or overwrite directly.
     */
    private static final Path FILE = CONFIG_DIR.resolve("cobblemon-secret-base-trainer/saved_teams.json");

    /** In the open, unscrolled LoadTeamScreen: moves the mouse onto the saved team's row (or its X) and clicks. */
    private static void clickRow(String name, boolean deleteX) {
        // Turns a team name into its index in the manager's saved order, which equals the
        // on-screen row only while the list has not been scrolled.
        clickSlot(SavedTeamsManager.getSavedTeams().stream().map(t -> t.name).toList().indexOf(name), deleteX);
    }

    /** In the open LoadTeamScreen: moves the mouse onto the shown row (or its X) and clicks. */
    private static void clickSlot(int row, boolean deleteX) {
        Screen s = MC.screen;
        // The panel is 260 wide and centred, and it is 68 high plus 32 per visible row, with at
        // most 6 rows. Rows start 30 below the panel top. For example, with 2 teams on a 240-high
        // screen, y for row 0 is (240 - 68 - 64) / 2 + 30 = 84. The height uses the count before
        // any delete, matching what was last drawn.
        int x = (s.width - 260) / 2, y = (s.height - 68 - Math.min(SavedTeamsManager.getSavedTeams().size(), 6) * 32) / 2 + 30 + row * 32;
        // The delete X sits near the right edge, 240 in and 14 down, while the row's body is hit
        // 50 in and 4 down.
        int mx = deleteX ? x + 240 : x + 50, my = deleteX ? y + 14 : y + 4;
        // Draws one frame at the mouse position before the click, as happens before a real click
        // reaches the screen.
        s.render(new GuiGraphics(), mx, my, 0);
        s.mouseClicked(mx, my, 0);
    }

    private static List<String> team(BattleCloneEntity clone) {
        // Reduces each cloned Pokémon to "Species level", such as "Pikachu 30", so whole teams
        // compare as string lists.
        return clone.getClonedTeam().stream().map(p -> p.getSpecies().getName() + " " + p.getLevel()).toList();
    }

    @Test
    void viewSaveLoadAndDeleteATeam() throws Exception {
        // The held item and ability give the team data beyond species and level, which the view
        // must show and the save must carry.
        Pokemon pikachu = pokemon("pikachu", 30);
        ItemStack held = new ItemStack(ModContent.BATTLE_CLONE_ITEM.get());
        pikachu.swapHeldItem(held.copy(), false, false);
        pikachu.setAbility(new Ability("lightningrod"));
        ServerPlayer owner = withParty(join("TeamOwner", false), pikachu, pokemon("charmander", 20));
        BattleCloneEntity clone = placeClone(owner);
        rightClick(owner, clone);
        press(K + "view_team");
        assertInstanceOf(TeamViewScreen.class, MC.screen);
        List<String> shown = shown();
        // The view marks the ability with ⚡ and the held item with ◆ plus its hover name, and it
        // lists each member's type in capitals.
        assertTrue(shown.containsAll(List.of("Pikachu", "Lv.30", "ELECTRIC", "⚡ Lightningrod", "◆ " + held.getHoverName().getString(),
                "Charmander", "Lv.20", "FIRE")), shown::toString);

        // The first Save press opens a name box; typing into the first edit box and pressing Save
        // again stores the team.
        press(T + "save");
        type(boxes().get(0), "G2 Team");
        press(T + "save");
        assertEquals("§aSaved team: G2 Team (full data)", lastMessage(owner));
        JsonObject saved = null;
        // Searches the whole stored array because other tests may have left teams in the file; if
        // the name repeats, the last match wins.
        for (JsonElement e : JsonParser.parseString(Files.readString(FILE)).getAsJsonArray()) {
            if (e.getAsJsonObject().get("name").getAsString().equals("G2 Team")) saved = e.getAsJsonObject();
        }
        assertNotNull(saved);
        // Each pokemonJson element is a string holding a serialized Pokémon object, so it is
        // parsed a second time.
        JsonObject first = JsonParser.parseString(saved.getAsJsonArray("pokemonJson").get(0).getAsString()).getAsJsonObject();
        assertEquals("cobblemon:pikachu", first.get("Species").getAsString());
        assertEquals(30, first.get("Level").getAsInt());
        assertEquals(2, saved.getAsJsonArray("pokemonJson").size());

        // A second player with a different party shows that loading replaces the target clone's
        // team, not just adds to it.
        ServerPlayer other = withParty(join("TeamOwner2", false), pokemon("mewtwo", 70));
        BattleCloneEntity target = placeClone(other);
        rightClick(other, target);
        press(K + "view_team");
        press(T + "load");
        assertInstanceOf(LoadTeamScreen.class, MC.screen);
        clickRow("G2 Team", false);
        assertEquals(List.of("Pikachu 30", "Charmander 20"), team(target));
        assertEquals("§aLoaded team: G2 Team", lastMessage(other));
        // After a load, the screen goes back to the team view, which now shows the loaded team.
        assertInstanceOf(TeamViewScreen.class, MC.screen);
        assertTrue(shown().contains("Lv.30"));

        press(T + "load");
        // Clicking the row's X deletes the team from both the file and the in-memory list.
        clickRow("G2 Team", true);
        assertFalse(Files.readString(FILE).contains("G2 Team"));
        assertNull(SavedTeamsManager.getTeam("G2 Team"));
    }

    @Test
    void afterScrollingDownADeleteThatLeavesOnePageShowsTheFirstTeamAgain() {
        // Clears every saved team first so the list holds exactly the seven created here.
        SavedTeamsManager.getSavedTeams().forEach(t -> SavedTeamsManager.deleteTeam(t.name));
        for (int i = 1; i <= 7; i++) SavedTeamsManager.saveTeam("Scroll " + i, List.of());
        MC.setScreen(new LoadTeamScreen(null, -1));
        // Scrolls down one step, so the seven teams show as Scroll 2 to Scroll 7.
        MC.screen.mouseScrolled(0, 0, 0, -1);
        assertFalse(shown().contains("Scroll 1"));

        // Row 5 of the scrolled page is Scroll 7. Deleting it leaves six teams, which fit on one
        // page, so the list must return to the top.
        clickSlot(5, true);
        assertNull(SavedTeamsManager.getTeam("Scroll 7"));
        assertTrue(shown().containsAll(List.of("Scroll 1", "Scroll 6")), "six teams fit on one page");
    }

    @Test
    void anUnreadableTeamsFileIsKeptAsideWhenTheNextTeamIsSaved() throws Exception {
        Files.createDirectories(FILE.getParent());
        // Writes content the manager cannot take as its saved-team list, placed where the next
        // save will meet it.
        Files.writeString(FILE, "[{\"name\": \"Old Team\", \"savedAt\": \"yesterday\"}]");
        // Clears the manager's private static loaded flag by reflection, so the next save reads
        // the file from disk again instead of using the cached list.
        Field loaded = SavedTeamsManager.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false); // as at a client start

        SavedTeamsManager.saveTeam("New Team", List.of());

        assertTrue(Files.readString(FILE).contains("New Team"));
        // The unreadable content is moved to saved_teams.json.bak instead of being lost when the
        // new list is written.
        assertTrue(Files.readString(Path.of(FILE + ".bak")).contains("Old Team"));
    }

    @Test
    void onlyOwnerOrOperatorSeesOrReplacesTheTeam() {
        ServerPlayer owner = withParty(join("TeamKeeper", false), pokemon("charmander", 15));
        BattleCloneEntity clone = placeClone(owner);
        ServerPlayer stranger = join("TeamThief", false);
        // Packets sent from the client now come from the stranger, who neither owns the clone nor
        // is an operator.
        MC.setLocalPlayer(stranger);
        NetworkHelper.sendToServer(new RequestTeamPacket(clone.getId()));
        // A refused team request opens no screen on the client.
        assertNull(MC.screen);
        // Serialized the same way as a saved team's pokemonJson entries.
        String mewtwo = pokemon("mewtwo", 90).saveToJSON(stranger.registryAccess(), new JsonObject()).toString();
        NetworkHelper.sendToServer(new LoadTeamPacket(clone.getId(), List.of(mewtwo)));
        assertEquals(List.of("Charmander 15"), team(clone));

        // Joining with true makes the player an operator, which is enough to replace another
        // player's clone team.
        MC.setLocalPlayer(join("TeamAdmin", true));
        NetworkHelper.sendToServer(new LoadTeamPacket(clone.getId(), List.of(mewtwo)));
        assertEquals(List.of("Mewtwo 90"), team(clone));
    }
}
