/*
 * Runs the bclone commands as joined players through the shared host's run helper, which returns
 * the command's feedback lines. The expected text is built from the same translation keys with the
 * same arguments, so the checks follow the language file. Link progress is stored in
 * CloneLinkProgressSavedData, keyed by player UUID.
 */
package com.ralvivel.secretbasetrainer.command;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class BattleCloneCommandsTest {

    private static String text(String key, Object... args) {
        // Resolves a progress message key with its arguments, as the command would send it.
        return Component.translatable("command.cobblemon-secret-base-trainer.progress." + key, args).getString();
    }

    @Test
    void operatorEditsAndReadsLinkProgress() {
        ServerPlayer op = join("CmdOp", true);
        join("Red", false);

        // The link id "Gym_1" is stored and reported in lower case.
        assertEquals(List.of(text("grant_success", "gym_1", "Red")), run(op, "bclone progress grant Red Gym_1"));
        // Granting a link the player already has reports that it exists instead of succeeding
        // again.
        assertEquals(List.of(text("grant_exists", "gym_1", "Red")), run(op, "bclone progress grant Red gym_1"));
        // A leading slash is accepted; the reply is not checked here.
        run(op, "/bclone progress grant Red gym_2");
        assertEquals(List.of(text("list_entry", "Red", "gym_1, gym_2")), run(op, "bclone progress list Red"));
        assertEquals(List.of(text("check_yes", "gym_2", "Red")), run(op, "bclone progress check Red gym_2"));
        assertEquals(List.of(text("revoke_success", "gym_2", "Red")), run(op, "bclone progress revoke Red gym_2"));
        assertEquals(List.of(text("check_no", "gym_2", "Red")), run(op, "bclone progress check Red gym_2"));
        // After gym_2 is revoked, only gym_1 is left, so reset reports clearing 1 link.
        assertEquals(List.of(text("reset_success", 1, "Red")), run(op, "bclone progress reset Red"));
        assertEquals(List.of(text("list_empty", "Red")), run(op, "bclone progress list Red"));
    }

    @Test
    void refusesNonOperatorsAndInvalidLinkIds() {
        ServerPlayer op = join("CmdOp2", true);
        ServerPlayer blue = join("Blue", false);

        // The '+' makes this id invalid.
        assertEquals(List.of(text("invalid_link_id")), run(op, "bclone progress grant Blue gym+1"));
        // A non-operator gets no success line, and the saved data for that player stays empty.
        assertFalse(run(blue, "bclone progress grant Blue gym_1").contains(text("grant_success", "gym_1", "Blue")));
        assertTrue(CloneLinkProgressSavedData.get(SERVER).getDefeatedLinkIds(blue.getUUID()).isEmpty());
    }

    @Test
    void cleanupRemovesEveryClone() {
        ServerPlayer op = join("Janitor", true);
        placeClone(withParty(join("Dawn", false), pokemon("pikachu", 10)));
        placeClone(withParty(join("Lucas", false), pokemon("charmander", 10)));
        // Counted before cleanup, since clones from other tests share the server and must all be
        // removed as well.
        int count = clones().size();

        assertEquals(List.of("Removed " + count + " Battle Clones."), run(op, "bclone cleanup"));
        assertTrue(clones().isEmpty());
    }
}
