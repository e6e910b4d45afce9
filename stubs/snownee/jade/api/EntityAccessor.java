// Stand-in for Jade's EntityAccessor (host stub for building and testing the mod; not the real library).
package snownee.jade.api;

import net.minecraft.world.entity.Entity;

public interface EntityAccessor {
    Entity getEntity();
}
