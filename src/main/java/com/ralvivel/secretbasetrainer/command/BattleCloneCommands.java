/*
 * Registers the operator-only /bclone command tree and runs its handlers: one removes every loaded
 * battle clone entity across all server levels, the others read or change per-player link-defeat
 * progress kept in CloneLinkProgressSavedData. Each progress handler resolves one profile from the
 * "player" argument, normalizes the linkId where it takes one, rejects a blank result, then
 * fetches the server's saved data and reports through translatable messages. The int returned is
 * the command result: 1 or a count when something matched or changed, 0 otherwise, so command
 * blocks and /execute can branch on it. Only real changes and cleanup are sent with broadcast to
 * other operators enabled.
 */
package com.ralvivel.secretbasetrainer.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.progression.CloneLinkProgressSavedData;
import com.ralvivel.secretbasetrainer.progression.CloneLinkUtils;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class BattleCloneCommands {

    private BattleCloneCommands() {
    }

    /**
     * The permission check sits on the root literal, so level 2 is required for every subcommand.
     * grant, revoke and check take a player and a single unquoted word as linkId; list and reset
     * take only a player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("bclone")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("cleanup")
                                .executes(ctx -> cleanupAll(ctx.getSource()))
                        )
                        .then(Commands.literal("progress")
                                .then(Commands.literal("grant")
                                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                                .then(Commands.argument("linkId", StringArgumentType.word())
                                                        .executes(ctx -> grantProgress(ctx))
                                                )
                                        )
                                )
                                .then(Commands.literal("revoke")
                                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                                .then(Commands.argument("linkId", StringArgumentType.word())
                                                        .executes(ctx -> revokeProgress(ctx))
                                                )
                                        )
                                )
                                .then(Commands.literal("list")
                                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                                .executes(ctx -> listProgress(ctx))
                                        )
                                )
                                .then(Commands.literal("check")
                                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                                .then(Commands.argument("linkId", StringArgumentType.word())
                                                        .executes(ctx -> checkProgress(ctx))
                                                )
                                        )
                                )
                                .then(Commands.literal("reset")
                                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                                .executes(ctx -> resetProgress(ctx))
                                        )
                                )
                        )
        );
    }

    /**
     * Walks every level the server has loaded and counts clones before discarding them, so the
     * result is the total removed. For example, 3 clones in one dimension and 2 in another give
     * "Removed 5 Battle Clones." and a result of 5; with none loaded the result is 0.
     */
    private static int cleanupAll(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        int removed = 0;

        for (ServerLevel level : server.getAllLevels()) {
            // The matching entities are gathered into a list first, then discarded, so removal
            // does not run inside the level's own entity lookup.
            List<? extends BattleCloneEntity> clones = level.getEntities(EntityTypeTest.forClass(BattleCloneEntity.class), e -> true);
            removed += clones.size();
            clones.forEach(Entity::discard);
        }

        CobblemonSecretBaseTrainer.LOGGER.warn("[BattleClone] /bclone cleanup removed {} clones", removed);
        // The lambda passed to sendSuccess can only capture effectively final locals, and removed
        // is reassigned in the loop, hence this copy.
        int removedFinal = removed;
        source.sendSuccess(() -> Component.literal("Removed " + removedFinal + " Battle Clones."), true);
        return removed;
    }

    /**
     * The linkId is normalized before use, so the stored id and the one echoed back are the
     * normalized form; an input that normalizes to blank fails with 0 without touching saved data.
     * A true change is broadcast and returns 1, while an id the player already had is reported
     * privately and returns 0.
     */
    private static int grantProgress(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        String linkId = CloneLinkUtils.normalizeLinkId(StringArgumentType.getString(context, "linkId"));
        if (linkId.isBlank()) {
            source.sendFailure(Component.translatable("command.cobblemon-secret-base-trainer.progress.invalid_link_id"));
            return 0;
        }

        // Saved data is looked up from the server on each call rather than held in a field.
        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.getServer());
        boolean changed = progress.grant(profile.getId(), linkId);
        if (changed) {
            source.sendSuccess(() -> Component.translatable(
                    "command.cobblemon-secret-base-trainer.progress.grant_success",
                    linkId,
                    getProfileLabel(profile)
            ), true);
            return 1;
        }

        source.sendSuccess(() -> Component.translatable(
                "command.cobblemon-secret-base-trainer.progress.grant_exists",
                linkId,
                getProfileLabel(profile)
        ), false);
        return 0;
    }

    /**
     * Mirrors grantProgress: returns 1 and broadcasts only when revoke reports a change, and
     * returns 0 with a private message when the id was not recorded.
     */
    private static int revokeProgress(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        String linkId = CloneLinkUtils.normalizeLinkId(StringArgumentType.getString(context, "linkId"));
        if (linkId.isBlank()) {
            source.sendFailure(Component.translatable("command.cobblemon-secret-base-trainer.progress.invalid_link_id"));
            return 0;
        }

        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.getServer());
        boolean changed = progress.revoke(profile.getId(), linkId);
        if (changed) {
            source.sendSuccess(() -> Component.translatable(
                    "command.cobblemon-secret-base-trainer.progress.revoke_success",
                    linkId,
                    getProfileLabel(profile)
            ), true);
            return 1;
        }

        source.sendSuccess(() -> Component.translatable(
                "command.cobblemon-secret-base-trainer.progress.revoke_missing",
                linkId,
                getProfileLabel(profile)
        ), false);
        return 0;
    }

    /**
     * The result equals the number of defeated ids, so a player with three recorded ids yields 3;
     * all ids go into a single message as one formatted argument.
     */
    private static int listProgress(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.getServer());
        List<String> defeatedIds = progress.getDefeatedLinkIds(profile.getId());
        if (defeatedIds.isEmpty()) {
            source.sendSuccess(() -> Component.translatable(
                    "command.cobblemon-secret-base-trainer.progress.list_empty",
                    getProfileLabel(profile)
            ), false);
            return 0;
        }

        source.sendSuccess(() -> Component.translatable(
                "command.cobblemon-secret-base-trainer.progress.list_entry",
                getProfileLabel(profile),
                CloneLinkUtils.formatIdList(defeatedIds)
        ), false);
        return defeatedIds.size();
    }

    /**
     * Read-only query: nothing is broadcast, and the 1 or 0 result lets /execute use it as a
     * condition on whether the player has beaten that link.
     */
    private static int checkProgress(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        String linkId = CloneLinkUtils.normalizeLinkId(StringArgumentType.getString(context, "linkId"));
        if (linkId.isBlank()) {
            source.sendFailure(Component.translatable("command.cobblemon-secret-base-trainer.progress.invalid_link_id"));
            return 0;
        }

        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.getServer());
        boolean hasDefeat = progress.hasDefeatedLinkId(profile.getId(), linkId);
        if (hasDefeat) {
            source.sendSuccess(() -> Component.translatable(
                    "command.cobblemon-secret-base-trainer.progress.check_yes",
                    linkId,
                    getProfileLabel(profile)
            ), false);
            return 1;
        }

        source.sendSuccess(() -> Component.translatable(
                "command.cobblemon-secret-base-trainer.progress.check_no",
                linkId,
                getProfileLabel(profile)
        ), false);
        return 0;
    }

    /**
     * Returns how many ids were cleared, e.g. 4 recorded ids give a reset_success message quoting
     * 4 and a result of 4.
     */
    private static int resetProgress(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        GameProfile profile = getSingleProfile(context);
        CloneLinkProgressSavedData progress = CloneLinkProgressSavedData.get(source.getServer());
        // The count must be read before reset runs, since afterwards the list would be empty and
        // the message and result would show 0.
        int previousCount = progress.getDefeatedLinkIds(profile.getId()).size();
        boolean changed = progress.reset(profile.getId());
        if (changed) {
            source.sendSuccess(() -> Component.translatable(
                    "command.cobblemon-secret-base-trainer.progress.reset_success",
                    previousCount,
                    getProfileLabel(profile)
            ), true);
            return previousCount;
        }

        source.sendSuccess(() -> Component.translatable(
                "command.cobblemon-secret-base-trainer.progress.reset_empty",
                getProfileLabel(profile)
        ), false);
        return 0;
    }

    /**
     * The argument accepts names and selectors that can match several profiles; only the first one
     * from iteration is used and the rest are ignored. This relies on the argument throwing when
     * nothing matches instead of returning an empty collection.
     */
    private static GameProfile getSingleProfile(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.getGameProfiles(context, "player");
        return profiles.iterator().next();
    }

    /**
     * Falls back from name to UUID to a fixed text: a profile with a blank name but a UUID shows
     * the UUID string, and a null profile or one with neither shows "unknown player".
     */
    private static String getProfileLabel(GameProfile profile) {
        if (profile == null) {
            return "unknown player";
        }
        if (profile.getName() != null && !profile.getName().isBlank()) {
            return profile.getName();
        }
        return profile.getId() != null ? profile.getId().toString() : "unknown player";
    }
}
