/*
 * Connects the mod's payloads to NeoForge networking. Each server-bound handler first looks up a
 * clone by entity id in the sender's level, then checks rights: either owner-or-operator through
 * findManagedClone, or operator only. Only after that check does it change the clone, the server
 * config or the skin files, or send a reply. Client-bound payloads are decoded on either side but
 * run only through consumers stored in CLIENT_HANDLERS. The Team and Full Team requests reply to
 * the sender with a TeamInfoPacket or FullTeamDataPacket, which reach the client screens through
 * that map.
 */
package com.ralvivel.secretbasetrainer.neoforge.network;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonObject;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.client.BattleMusicHandler;
import com.ralvivel.secretbasetrainer.client.screen.DialogueScreenHandler;
import com.ralvivel.secretbasetrainer.client.screen.FullTeamDataHandler;
import com.ralvivel.secretbasetrainer.client.screen.TeamViewHandler;
import com.ralvivel.secretbasetrainer.client.skin.CloneSkinManager;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueEntry;
import com.ralvivel.secretbasetrainer.dialogue.CloneDialogueOption;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.menu.BattleCloneRewardsMenu;
import com.ralvivel.secretbasetrainer.network.BattleConfigPacket;
import com.ralvivel.secretbasetrainer.network.BattleMusicPacket;
import com.ralvivel.secretbasetrainer.network.DialogueChoicePacket;
import com.ralvivel.secretbasetrainer.network.DialogueConfigPacket;
import com.ralvivel.secretbasetrainer.network.FullTeamDataPacket;
import com.ralvivel.secretbasetrainer.network.LoadTeamPacket;
import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;
import com.ralvivel.secretbasetrainer.network.OpenRewardsPacket;
import com.ralvivel.secretbasetrainer.network.OwnerBattlePacket;
import com.ralvivel.secretbasetrainer.network.RemoveClonePacket;
import com.ralvivel.secretbasetrainer.network.RequestFullTeamPacket;
import com.ralvivel.secretbasetrainer.network.RequestTeamPacket;
import com.ralvivel.secretbasetrainer.network.SyncSkinPacket;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;
import com.ralvivel.secretbasetrainer.network.TestDialoguePacket;
import com.ralvivel.secretbasetrainer.network.UpdateRewardCommandPacket;
import com.ralvivel.secretbasetrainer.network.UpdateServerConfigPacket;
import com.ralvivel.secretbasetrainer.network.UpdateSkinPacket;
import com.ralvivel.secretbasetrainer.network.UploadSkinPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;
import com.ralvivel.secretbasetrainer.platform.neoforge.NetworkHelperImpl;
import com.ralvivel.secretbasetrainer.skin.ServerSkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/**
 * Registers every payload of the mod once, with its own codec. Server-bound payloads get their
 * handlers here; client-bound payloads are handed to the handlers that registerClientPackets
 * adds on the physical client.
 */
public class NeoForgeNetworkHandler {

    /**
     * Keyed by payload type, with wildcard values. clientBound casts each value back to
     * Consumer<T>. The cast holds because clientHandler only ever stores a Consumer<T> under a
     * Type<T>.
     */
    private static final Map<CustomPacketPayload.Type<?>, Consumer<?>> CLIENT_HANDLERS = new ConcurrentHashMap<>();

    /**
     * Needs NetworkHelperImpl.setRegistrar first.
     */
    public static void registerPackets() {
        // Clone settings may be changed by the owner or any operator. A non-operator owner who
        // asks for infinite rewards has the flag stored as false.
        serverBound(BattleConfigPacket.TYPE, BattleConfigPacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findManagedClone(player, p.entityId());
            if (clone == null) {
                return;
            }
            clone.configure(p.battleFormat(), p.levelLimitEnabled(), p.noBagItems(), p.noHeldItems(), p.monotype(),
                    p.noLegendary(), p.battleFormatCustom(), p.levelLimit(), p.aiDifficulty(), p.teamSizeEnabled(),
                    p.teamSizeLimit(), p.requireRewards(), p.customName(), p.selectedSkin(), p.forcedBattleLevel(),
                    p.noTera(), p.noDynamax(), p.teraSlotRestrictionEnabled(), p.allowedTeraSlots(),
                    p.dynamaxSlotRestrictionEnabled(), p.allowedDynamaxSlots(),
                    // Only an operator may hand out rewards without using them up.
                    p.infiniteRewards() && player.hasPermissions(2), p.randomSavedTeamsOnChallenge(),
                    p.battleMusic(), p.linkId(), p.requiredDefeatLinkIds(), p.requiredDefeatsLockedMessage(),
                    p.lineOfSightBattleEnabled(), p.lineOfSightBattleRange());
            // The cooldown and the saved team pool are applied after configure, as separate
            // setters. The pool takes names and encoded teams as two parallel lists.
            clone.setBattleCooldownMinutes(p.battleCooldownMinutes());
            clone.replaceSavedTeamPoolFromEncoded(p.savedTeamPoolNames(), p.savedTeamPoolEncoded());
        });

        // Unlike most handlers, this one ignores ownership. A non-operator owner cannot change
        // dialogue, but any operator can, even for a clone they don't own.
        serverBound(DialogueConfigPacket.TYPE, DialogueConfigPacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findClone(player, p.entityId());
            if (clone == null || !player.hasPermissions(2)) {
                return;
            }
            // Rebuilds the domain entries from packet data in packet order. Option fields,
            // jumpToLine included, are copied as received.
            List<CloneDialogueEntry> entries = new ArrayList<>();
            for (DialogueConfigPacket.DialogueEntryData entry : p.entries()) {
                List<CloneDialogueOption> options = new ArrayList<>();
                for (DialogueConfigPacket.DialogueOptionData option : entry.options()) {
                    options.add(new CloneDialogueOption(option.text(), option.command(),
                            option.startBattleOnSelect(), option.jumpToLine()));
                }
                entries.add(new CloneDialogueEntry(entry.text(), options, entry.oncePerPlayer()));
            }
            // The flag picks which dialogue set is replaced, and the other set is left untouched.
            // Only the normal set takes the start-battle and victory-dialogue settings.
            if (p.lineOfSightDialogue()) {
                clone.setLineOfSightDialogueConfiguration(entries);
            } else {
                clone.setDialogueConfiguration(entries, p.startBattleAfterDialogue(), p.victoryDialogueOnWin(),
                        p.victoryDialogueStartLine());
            }
            // Runs in both branches, so the line-of-sight victory settings are overwritten on
            // every dialogue save.
            clone.setLineOfSightVictoryDialogueConfiguration(p.lineOfSightVictoryDialogueOnWin(),
                    p.lineOfSightVictoryDialogueStartLine());
        });

        // Operator only. The sender is passed as the player who sees the test dialogue.
        serverBound(TestDialoguePacket.TYPE, TestDialoguePacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findClone(player, p.entityId());
            if (clone != null && player.hasPermissions(2)) {
                clone.startDialogueForTest(player, p.lineOfSightDialogue());
            }
        });

        // There is no ownership or permission check, so any player in the same level can answer a
        // clone's dialogue. Step and option indices reach handleDialogueChoice as sent.
        serverBound(DialogueChoicePacket.TYPE, DialogueChoicePacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findClone(player, p.entityId());
            if (clone != null) {
                clone.handleDialogueChoice(player, p.stepIndex(), p.optionIndex());
            }
        });

        // findManagedClone has already narrowed the sender to the owner or an operator. So the
        // else branch is only ever taken by an operator who is not the owner.
        serverBound(OwnerBattlePacket.TYPE, OwnerBattlePacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findManagedClone(player, p.entityId());
            if (clone == null) {
                return;
            }
            // The owner goes through startBattle with its link requirements. A non-owner operator
            // starts the battle without them. Both use the clone's stored battle format.
            if (player.getUUID().equals(clone.getOwnerUUID())) {
                clone.startBattle(player, clone.getBattleFormat());
            } else {
                clone.startBattleIgnoringLinkRequirements(player, clone.getBattleFormat());
            }
        });

        // Owner or operator only. discard removes the entity from the level.
        serverBound(RemoveClonePacket.TYPE, RemoveClonePacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findManagedClone(player, p.entityId());
            if (clone != null) {
                clone.discard();
            }
        });

        // The clone's entity id is written into the open-menu buffer. The client-side menu type
        // reads that id to find the same clone, so the id must stay the only data written here.
        serverBound(OpenRewardsPacket.TYPE, OpenRewardsPacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findManagedClone(player, p.entityId());
            if (clone != null) {
                player.openMenu(new SimpleMenuProvider(
                        (containerId, inventory, menuPlayer) -> new BattleCloneRewardsMenu(containerId, inventory, clone),
                        Component.translatable("gui.cobblemon-secret-base-trainer.config.rewards")),
                        buf -> buf.writeInt(clone.getId()));
            }
        });

        // Builds a light summary for the team view. A missing nickname, secondary type or held
        // item becomes "", so every field is a string.
        serverBound(RequestTeamPacket.TYPE, RequestTeamPacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findManagedClone(player, p.entityId());
            if (clone == null) {
                return;
            }
            List<TeamInfoPacket.PokemonSummary> team = new ArrayList<>();
            for (Pokemon pokemon : clone.getClonedTeam()) {
                team.add(new TeamInfoPacket.PokemonSummary(
                        pokemon.getSpecies().getName(),
                        pokemon.getNickname() != null ? pokemon.getNickname().getString() : "",
                        pokemon.getLevel(),
                        pokemon.getPrimaryType().getName(),
                        pokemon.getSecondaryType() != null ? pokemon.getSecondaryType().getName() : "",
                        pokemon.heldItem().isEmpty() ? "" : pokemon.heldItem().getHoverName().getString(),
                        pokemon.getAbility().getName()));
            }
            // The reply goes only to the requester. It carries the clone id so the client can tell
            // which clone the team belongs to.
            NetworkHelper.sendToClient(player, new TeamInfoPacket(clone.getId(), team));
        });

        // Serialises each cloned Pokemon to its own JSON string, using the sender's registry
        // access and a fresh JsonObject per Pokemon. The clone's battle name rides along in the
        // reply.
        serverBound(RequestFullTeamPacket.TYPE, RequestFullTeamPacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findManagedClone(player, p.entityId());
            if (clone == null) {
                return;
            }
            List<String> pokemonJson = new ArrayList<>();
            for (Pokemon pokemon : clone.getClonedTeam()) {
                pokemonJson.add(pokemon.saveToJSON(player.registryAccess(), new JsonObject()).toString());
            }
            NetworkHelper.sendToClient(player, new FullTeamDataPacket(clone.getId(), clone.getBattleName(), pokemonJson));
        });

        // Owner or operator can replace the team with client-supplied JSON. Parsing is done by
        // loadTeamFromJson, using the sender's registry access.
        serverBound(LoadTeamPacket.TYPE, LoadTeamPacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findManagedClone(player, p.entityId());
            if (clone != null) {
                clone.loadTeamFromJson(p.pokemonJsonList(), player.registryAccess());
            }
        });

        // Reward commands are operator only, even for the clone's owner. All three values are
        // written together, so an edit can clear a command by sending it empty.
        serverBound(UpdateRewardCommandPacket.TYPE, UpdateRewardCommandPacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findClone(player, p.entityId());
            if (clone != null && player.hasPermissions(2)) {
                clone.setRewardWinCommand(p.winCommand());
                clone.setRewardWinCommandOnePerPlayer(p.onePerPlayer());
                clone.setRewardLossCommand(p.lossCommand());
            }
        });

        // Operator only. This changes global settings, not a clone.
        serverBound(UpdateServerConfigPacket.TYPE, UpdateServerConfigPacket.STREAM_CODEC, (player, p) -> {
            if (!player.hasPermissions(2)) {
                return;
            }
            ServerConfig config = ServerConfig.get();
            config.setCloneBattleXpMultiplier(p.cloneBattleXpMultiplier());
            config.setStuckBattleTimeoutEnabled(p.stuckBattleTimeoutEnabled());
            config.setStuckBattleTimeoutSeconds(p.stuckBattleTimeoutSeconds());
            // Saves after all three setters, so the file on disk holds the full new set and the
            // change survives a restart.
            ServerConfig.save(CobblemonSecretBaseTrainer.getConfigDir());
        });

        // Stores the new selection, then pushes the skin to the players tracking the clone so
        // their renderers update.
        serverBound(UpdateSkinPacket.TYPE, UpdateSkinPacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findManagedClone(player, p.entityId());
            if (clone != null) {
                clone.setSelectedSkin(p.selectedSkin());
                ServerSkinManager.syncSkinToTracking(clone);
            }
        });

        // The && chain runs in order, so saveSkin is only reached for a clone the sender manages.
        // The sync happens only if the save returned true and the uploaded name is the clone's
        // selected skin. For example, if the clone shows "red" and "blue" is uploaded, "blue" is
        // stored but nothing is synced.
        serverBound(UploadSkinPacket.TYPE, UploadSkinPacket.STREAM_CODEC, (player, p) -> {
            BattleCloneEntity clone = findManagedClone(player, p.entityId());
            if (clone != null && ServerSkinManager.saveSkin(player.serverLevel(), p.skinName(), p.skinData())
                    && p.skinName().equals(clone.getSelectedSkin())) {
                ServerSkinManager.syncSkinToTracking(clone);
            }
        });

        // These are registered on every side so the payload types and codecs are known to both
        // ends. What runs on arrival depends on CLIENT_HANDLERS at that moment.
        clientBound(OpenDialoguePacket.TYPE, OpenDialoguePacket.STREAM_CODEC);
        clientBound(BattleMusicPacket.TYPE, BattleMusicPacket.STREAM_CODEC);
        clientBound(SyncSkinPacket.TYPE, SyncSkinPacket.STREAM_CODEC);
        clientBound(TeamInfoPacket.TYPE, TeamInfoPacket.STREAM_CODEC);
        clientBound(FullTeamDataPacket.TYPE, FullTeamDataPacket.STREAM_CODEC);
    }

    /**
     * Physical client only: fills the handlers that the client-bound registrations above look up.
     * It registers nothing itself, so it may run before or after registerPackets.
     */
    public static void registerClientPackets() {
        // Each consumer unpacks the payload fields it needs before handing them to the client-side
        // handler.
        clientHandler(OpenDialoguePacket.TYPE, DialogueScreenHandler::openDialogue);
        clientHandler(BattleMusicPacket.TYPE, BattleMusicHandler::handle);
        clientHandler(SyncSkinPacket.TYPE, p -> CloneSkinManager.receiveSkinFromServer(p.skinName(), p.skinData()));
        clientHandler(TeamInfoPacket.TYPE, p -> TeamViewHandler.handleTeamInfo(p.entityId(), p.team()));
        clientHandler(FullTeamDataPacket.TYPE,
                p -> FullTeamDataHandler.handleFullTeamData(p.entityId(), p.cloneName(), p.pokemonJsonList()));
    }

    /**
     * The shared type parameter ties the consumer to its payload type, which is what the unchecked
     * cast in clientBound relies on. Registering a second handler for the same type replaces the
     * first.
     */
    private static <T extends CustomPacketPayload> void clientHandler(CustomPacketPayload.Type<T> type, Consumer<T> handler) {
        CLIENT_HANDLERS.put(type, handler);
    }

    /**
     * Lets a handler take the sending player and the decoded payload as two arguments instead of
     * the raw context.
     */
    private interface ServerHandler<T> {
        void handle(ServerPlayer player, T payload);
    }

    private static <T extends CustomPacketPayload> void serverBound(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, ServerHandler<T> handler) {
        // Adapts the two-argument handler to the context-based receiver that NetworkHelperImpl
        // expects.
        NetworkHelperImpl.registerServerReceiver(type, codec, context -> handler.handle(context.player(), context.payload()));
    }

    /**
     * The handler is looked up when the payload arrives, so a server without the client half
     * drops client-bound payloads.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void clientBound(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        NetworkHelperImpl.registerClientReceiver(type, codec, context -> {
            // The unchecked cast holds because clientHandler stored this consumer under the same
            // Type<T>.
            Consumer<T> handler = (Consumer<T>) CLIENT_HANDLERS.get(type);
            if (handler != null) {
                handler.accept(context.payload());
            }
        });
    }

    /**
     * Looks only in the sender's current level. An unknown id, or an id that belongs to an entity
     * that is not a clone, gives null, and callers then do nothing.
     */
    private static BattleCloneEntity findClone(ServerPlayer player, int entityId) {
        return player.level().getEntity(entityId) instanceof BattleCloneEntity clone ? clone : null;
    }

    /**
     * The clone, if the player owns it or is an operator.
     */
    private static BattleCloneEntity findManagedClone(ServerPlayer player, int entityId) {
        BattleCloneEntity clone = findClone(player, entityId);
        // If the clone has no owner UUID, equals is false, so only operators, permission level 2
        // or higher, can manage it.
        if (clone == null || !(player.getUUID().equals(clone.getOwnerUUID()) || player.hasPermissions(2))) {
            return null;
        }
        return clone;
    }
}
