// Stand-in for NeoForge's IPayloadContext (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Server handlers: the sending player; client handlers: the receiving (local) player. */
    Player player();

    /** Runs the task at once (everything here is on one thread). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
