// Stand-in for Minecraft's ClientLevel (host stub for building and testing the mod; not the real library).
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's view of a server level: in this single process it finds the server level's own entity objects. */
public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
    }

    @Override
    public Entity getEntity(int id) { return serverLevel.getEntity(id); }

    @Override
    public RegistryAccess registryAccess() { return serverLevel.registryAccess(); }

    @Override
    public List<? extends Player> players() { return serverLevel.players(); }
}
