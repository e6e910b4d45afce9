// Stand-in for Minecraft's ServerLevel (host stub for building and testing the mod; not the real library).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A level whose tick, unlike Minecraft's ServerLevel, runs no weather, chunk, block or scheduled
 * ticks.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public Entity getEntity(UUID id) {
        return entityList().stream().filter(e -> e.getUUID().equals(id)).findFirst().orElse(null);
    }

    public Iterable<Entity> getAllEntities() { return entityList(); }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity entity : entityList()) {
            T t = test.tryCast(entity);
            if (t != null && predicate.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    @Override
    public List<ServerPlayer> players() {
        return entityList().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    /** One game tick: the clock advances and every entity still in the level ticks once. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is ignored here, while Minecraft passes it on to its chunk work.
        gameTime++;
        for (Entity entity : entityList()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
