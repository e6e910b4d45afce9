// Stand-in for Cobblemon's LootDroppedEvent (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.events.drops;

import com.cobblemon.mod.common.api.events.Cancelable;
import net.minecraft.world.entity.LivingEntity;

public class LootDroppedEvent extends Cancelable {
    private final LivingEntity entity;

    public LootDroppedEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
