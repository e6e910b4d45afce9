// Stand-in for Minecraft's Level (host stub for building and testing the mod; not the real library).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;

/** A world without blocks: entities by id, a game clock, one chunk object standing for every chunk. */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final LevelChunk chunk = new LevelChunk();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public abstract RegistryAccess registryAccess();

    public MinecraftServer getServer() { return null; }

    public abstract List<? extends Player> players();

    public long getGameTime() { return gameTime; }

    public LevelChunk getChunkAt(BlockPos pos) { return chunk; }

    /** No blocks to hit: always a miss at the end point. */
    public BlockHitResult clip(ClipContext context) {
        return BlockHitResult.miss(context.getTo(), Direction.UP, BlockPos.containing(context.getTo()));
    }

    public Entity getEntity(int id) { return entities.get(id); }

    /** Adds the entity (its level becomes this one); false if it is removed or already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())
                || entities.values().stream().anyMatch(e -> e.getUUID().equals(entity.getUUID()))) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Called by Entity.setRemoved. */
    public void onEntityRemoved(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    /** A snapshot, safe to iterate while entities are removed. */
    protected List<Entity> entityList() { return new ArrayList<>(entities.values()); }
}
