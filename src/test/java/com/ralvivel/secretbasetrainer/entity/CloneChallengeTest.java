/*
 * Checks how a Battle Clone answers a challenge. An accepted challenge starts a battle that both
 * the common and NeoForge layers track, carrying the clone's difficulty, Tera, Dynamax and music
 * rules. The owner-battle packet starts a battle only when the clone's owner sends it. The
 * monotype rule accepts a team that shares a secondary type. Every refused challenge posts its
 * reason and leaves the clone with no current battle. The refusal cases reuse one clone: `refused`
 * sets its rules again before each case and gives each case a new player named from the `refusals`
 * counter.
 */
package com.ralvivel.secretbasetrainer.entity;

import static com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer.*;
import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.TestHost.Setup;
import com.ralvivel.secretbasetrainer.network.OwnerBattlePacket;
import com.ralvivel.secretbasetrainer.neoforge.CobblemonSecretBaseTrainerNeoForge;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class CloneChallengeTest {

    @Test
    void challengerStartsATrackedBattleWithTheClonesRules() {
        ServerPlayer owner = withParty(join("ChalOwner", false), pokemon("pikachu", 40), pokemon("charmander", 40));
        // The Setup lambda sets the clone's rules before the challenge, and the assertions below
        // read each rule back by the battle's id.
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> {
            s.ai = "Hard";
            s.noTera = s.teraSlots = true;
            s.allowedTera = List.of(2);
            s.music = "minecraft:music.battle";
        });
        ServerPlayer chal = withParty(join("ChalPlayer", false), pokemon("pikachu", 30));

        PokemonBattle battle = challenge(clone, chal);

        assertNotNull(battle);
        UUID id = battle.getBattleId();
        assertEquals("§aBattle started against ChalOwner's Battle Clone!", lastMessage(chal));
        // Actor index 1 is the clone's side, and it carries the owner's name plus "'s Battle
        // Clone".
        assertEquals("ChalOwner's Battle Clone", battle.getActors().get(1).getName().getString());
        // The clone and the battle point at each other both ways: the clone stores the battle id,
        // and the id maps back to the same clone object.
        assertEquals(id, clone.getCurrentBattleId());
        assertSame(clone, getBattleCloneForBattle(id));
        assertTrue(CobblemonSecretBaseTrainer.isTrackedBattle(id));
        assertTrue(CobblemonSecretBaseTrainerNeoForge.isTrackedBattle(id), "watchdog timer");
        assertEquals("Hard", getBattleDifficulty(id));
        assertTrue(isNoTeraBattle(id));
        // Dynamax was never switched on in the setup, so only the Tera flag is set.
        assertFalse(isNoDynamaxBattle(id));
        List<Pokemon> team = clone.getClonedTeam();
        assertFalse(isTeraAllowedForPokemon(id, team.get(0).getUuid()));
        assertTrue(isTeraAllowedForPokemon(id, team.get(1).getUuid()));
        assertEquals("minecraft:music.battle", getBattleMusic(id));
        // Ending the battle takes both players out of the battle registry before the test returns.
        battle.end();
    }

    @Test
    void ownerBattlePacketStartsTheOwnersBattleOnly() {
        ServerPlayer owner = withParty(join("OwnBattleOwner", false), pokemon("charmander", 20));
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> {});
        ServerPlayer stranger = withParty(join("OwnBattleStranger", false), pokemon("pikachu", 20));

        // `setLocalPlayer` decides which player `sendToServer` acts as, so the same packet can be
        // sent once as the stranger and once as the owner.
        PacketDistributor.setLocalPlayer(stranger);
        NetworkHelper.sendToServer(new OwnerBattlePacket(clone.getId()));
        // The stranger's request starts nothing, and the stranger is in no battle.
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(stranger));

        PacketDistributor.setLocalPlayer(owner);
        NetworkHelper.sendToServer(new OwnerBattlePacket(clone.getId()));
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(owner);
        assertNotNull(battle);
        assertEquals(battle.getBattleId(), clone.getCurrentBattleId());
        battle.end();
    }

    @Test
    void aMonotypeTeamMayShareATypeThatIsNotTheLeadsPrimary() {
        // Both species share Flying only as their second type, while their primary types differ
        // (Water and Fire). A check on the lead's primary type alone would therefore refuse this
        // team.
        PokemonSpecies.register(new Species("Pelipper", new ElementalType("water"), new ElementalType("flying")));
        PokemonSpecies.register(new Species("Talonflame", new ElementalType("fire"), new ElementalType("flying")));
        ServerPlayer owner = withParty(join("MonoOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = save(owner, placeClone(owner), s -> s.monotype = true);

        PokemonBattle battle = challenge(clone, withParty(join("MonoFlyer", false), pokemon("pelipper", 20), pokemon("talonflame", 20)));

        assertNotNull(battle, "both are Flying");
        battle.end();
    }

    /**
     * Gives each refused case its own player name: Refused0, Refused1 and so on. JUnit makes a new
     * instance per test method by default, so the count starts at 0 in each test.
     */
    private int refusals;

    @Test
    void refusedChallengesSayWhyAndStartNothing() {
        ServerPlayer owner = withParty(join("RuleOwner", false), pokemon("pikachu", 40), pokemon("charmander", 40));
        BattleCloneEntity clone = placeClone(owner);
        Pokemon holding = pokemon("pikachu", 10);
        // A Pokémon holding an item, used for the no-held-items rule.
        holding.swapHeldItem(new ItemStack(ModContent.BATTLE_CLONE_ITEM.get()), false, false);

        // The five-minute cooldown, together with the `startCooldownForPlayer` call inside
        // `refused`, puts this player on cooldown. Only the message prefix is matched because the
        // remaining time follows it.
        refused(owner, clone, s -> s.cooldown = 5, "§cYou must wait ", pokemon("pikachu", 10));
        refused(owner, clone, s -> s.requireRewards = true,
                "§cNo rewards available! The clone owner needs to add rewards before battles can begin.", pokemon("pikachu", 10));
        refused(owner, clone, s -> s.format = BattleFormat.GEN_9_DOUBLES, "§cYou need at least 2 Pokémon for a Double Battle!",
                pokemon("pikachu", 10));
        refused(owner, clone, s -> { s.teamSize = true; s.teamLimit = 1; }, "§cYou can only use up to 1 Pokémon to battle this clone!",
                pokemon("pikachu", 10), pokemon("pikachu", 10));
        ServerPlayer capped = refused(owner, clone, s -> { s.levelCap = true; s.cap = 20; s.monotype = true; },
                "§cAll Pokémon must be Level 20 or below!", pokemon("pikachu", 30), pokemon("charmander", 10));
        assertFalse(messages(capped).contains("§cThis battle requires a monotype team!"), "checks stop at the first failing rule");
        refused(owner, clone, s -> s.monotype = true, "§cThis battle requires a monotype team!", pokemon("pikachu", 10), pokemon("charmander", 10));
        refused(owner, clone, s -> s.noLegendary = true, "§cThis battle does not allow Legendary Pokémon!", pokemon("mewtwo", 10));
        refused(owner, clone, s -> s.noHeld = true, "§cThis battle does not allow held items!", holding);
        // The required id "Gym_X" comes back lowercased as "gym_x". The custom lock text has
        // %missing% replaced by that id and %clone% by the clone's name.
        refused(owner, clone, s -> { s.required = List.of("Gym_X"); s.lock = "Beat %missing% before %clone%"; },
                "Beat gym_x before RuleOwner's Battle Clone", pokemon("pikachu", 10));
        // With no custom lock text, the translatable locked message is used, with the missing id
        // as its argument.
        refused(owner, clone, s -> s.required = List.of("gym_x"),
                Component.translatable("message.cobblemon-secret-base-trainer.required_defeats_locked", "gym_x").getString(),
                pokemon("pikachu", 10));
    }

    /**
     * Applies `rule` to the shared clone, joins a new player with `team`, and challenges. The
     * challenge must return no battle, the player must have a message starting with `message`, and
     * the clone must hold no current battle. Returns the player so a case can inspect its other
     * messages.
     */
    private ServerPlayer refused(ServerPlayer owner, BattleCloneEntity clone, Consumer<Setup> rule, String message, Pokemon... team) {
        save(owner, clone, rule);
        ServerPlayer player = withParty(join("Refused" + refusals++, false), team);
        clone.startCooldownForPlayer(player.getUUID()); // recorded only while the clone has a cooldown set
        assertNull(challenge(clone, player));
        // The failure text is built lazily and lists every message the player received, so a wrong
        // wording is easy to spot.
        assertTrue(messages(player).stream().anyMatch(m -> m.startsWith(message)), () -> message + " not in " + messages(player));
        assertNull(clone.getCurrentBattleId());
        return player;
    }

    /**
     * Converts each received chat component to its plain string, so section-sign colour codes stay
     * in the text.
     */
    private static List<String> messages(ServerPlayer player) {
        return player.getReceivedMessages().stream().map(Component::getString).toList();
    }
}
