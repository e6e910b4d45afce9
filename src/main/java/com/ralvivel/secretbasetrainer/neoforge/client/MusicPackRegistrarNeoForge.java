/*
 * Adds the mod's music resource pack to the client's pack repository at runtime by reaching into
 * the repository with reflection. A static flag limits the work to the first call. A repository
 * source is inserted either through a one-argument method accepting a source or, failing that, by
 * adding it to a collection field. The repository is then reloaded so the source contributes its
 * pack, and the pack is switched on if it is not already selected.
 */
package com.ralvivel.secretbasetrainer.neoforge.client;

import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.client.audio.MusicResourcePackManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

/**
 * NeoForge music pack registrar.
 * Dynamically injects the mod's custom music resource pack into the client's resource pack repository.
 */
public final class MusicPackRegistrarNeoForge {

    /**
     * Flipped before any work is done, so a failed attempt is not retried by later calls.
     */
    private static boolean registered = false;

    private MusicPackRegistrarNeoForge() {}

    /**
     * Registers the dynamic music pack with the NeoForge client's resource pack repository.
     * Only the first call has an effect.
     */
    @SuppressWarnings("unchecked")
	public static void registerDynamicMusicPack() {
        if (registered) return;
        registered = true;

        try {
            PackRepository repository = Minecraft.getInstance().getResourcePackRepository();

            // The pack is rebuilt each time the repository scans its sources, so every reload asks
            // for a new pack; a null result contributes nothing.
            RepositorySource source = consumer -> {
                Pack pack = MusicResourcePackManager.buildClientPack();
                if (pack != null) {
                    consumer.accept(pack);
                }
            };

            boolean injected = false;
            String injectedVia = null;

            // Try a single-argument method accepting a RepositorySource first, then fall back to a source collection field
            for (Method method : PackRepository.class.getDeclaredMethods()) {
                // Declared methods come back in no fixed order; the first candidate whose
                // invocation does not throw is used, and throwing candidates are skipped.
                if (method.getParameterCount() != 1) continue;
                if (!RepositorySource.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(repository, source);
                    injected = true;
                    injectedVia = "method:" + method.getName();
                    break;
                } catch (Exception ignored) {}
            }

            if (!injected) {
                for (Field field : PackRepository.class.getDeclaredFields()) {
                    // Any Collection-typed field is tried regardless of its element type; an add
                    // that throws, such as on an immutable collection, moves on to the next field.
                    if (!Collection.class.isAssignableFrom(field.getType())) continue;
                    try {
                        field.setAccessible(true);
                        Object value = field.get(repository);
                        if (value instanceof Collection<?> collection) {
                            ((Collection<RepositorySource>) collection).add(source);
                            injected = true;
                            injectedVia = "field:" + field.getName();
                            break;
                        }
                    } catch (Exception ignored) {}
                }
            }

            if (!injected) {
                Constants.LOGGER.error("Failed to register dynamic music pack on NeoForge: no compatible method or field found");
                return;
            }

            if (injectedVia != null) {
                Constants.LOGGER.info("Dynamic music pack source injected via {}", injectedVia);
            }

            // Rescanning is needed before the availability check, since the injected source only
            // contributes its pack during a reload.
            repository.reload();

            String packId = MusicResourcePackManager.getPackId();
            if (repository.isAvailable(packId)) {
                // Selection is only extended when the pack is absent, keeping the id from being
                // added twice.
                if (!repository.getSelectedIds().contains(packId)) {
                    repository.addPack(packId);
                }
                Constants.LOGGER.info("Registered dynamic music pack for NeoForge: {}", packId);
            } else {
                Constants.LOGGER.warn("Dynamic music pack not available after NeoForge registration: {}", packId);
            }

        } catch (Exception e) {
            Constants.LOGGER.error("Failed to register dynamic music pack on NeoForge: {}", e.getMessage(), e);
        }
    }
}
