// Stand-in for Minecraft's CommandSourceStack (host stub for building and testing the mod; not the real library).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command. Feedback (sendSuccess / sendFailure, unless silenced by withSuppressedOutput) is kept in
 * getFeedback(), a list shared with every stack derived through withX, and goes to the source player as in the game.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final Vec3 position;
    private final int permission;
    private final String textName;
    private final boolean silent;
    private final List<Component> feedback;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permission, String textName) {
        this(server, level, entity, position, permission, textName, false, new CopyOnWriteArrayList<>());
    }

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permission,
                               String textName, boolean silent, List<Component> feedback) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.position = position;
        this.permission = permission;
        this.textName = textName;
        this.silent = silent;
        this.feedback = feedback;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Entity getEntity() { return entity; }

    public Vec3 getPosition() { return position; }

    public String getTextName() { return textName; }

    public boolean hasPermission(int level) { return permission >= level; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(server, level, entity, position, permission, entity.getName().getString(), silent, feedback);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(server, level, entity, position, permission, textName, silent, feedback);
    }

    public CommandSourceStack withPermission(int permission) {
        return new CommandSourceStack(server, level, entity, position, permission, textName, silent, feedback);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, level, entity, position, permission, textName, true, feedback);
    }

    /** Host: every feedback Component sent to this stack (and its derived stacks), oldest first. */
    public List<Component> getFeedback() { return feedback; }

    /**
     * allowLogging is ignored here, while in the game a true value also broadcasts the message to
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (!silent) {
            deliver(message.get());
        }
    }

    public void sendFailure(Component message) {
        if (!silent) {
            deliver(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * The message goes to the stack's current entity, so a stack made by withEntity messages that
     * new entity; the game keeps sending feedback to the original command source.
     */
    private void deliver(Component message) {
        feedback.add(message);
        if (entity != null) {
            entity.sendSystemMessage(message);
        }
    }
}
