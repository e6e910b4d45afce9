// Stand-in for Minecraft's PreparableReloadListener (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Host: {@code listener.reload(CompletableFuture::completedFuture, ResourceManager.Empty.INSTANCE, p, p, Runnable::run,
 * Runnable::run).join()} completes the reload at once on the calling thread.
 */
public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                   ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor);

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
