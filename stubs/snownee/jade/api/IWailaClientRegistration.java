// Stand-in for Jade's IWailaClientRegistration (host stub for building and testing the mod; not the real library).
package snownee.jade.api;

import net.minecraft.world.entity.Entity;

public interface IWailaClientRegistration {
    void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entityClass);
}
