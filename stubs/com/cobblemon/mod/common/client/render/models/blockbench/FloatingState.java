// Stand-in for Cobblemon's FloatingState (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.Set;

/** Animation state of a model drawn outside the world; only keeps its aspects. */
public class FloatingState {
    private Set<String> currentAspects = Set.of();

    public Set<String> getCurrentAspects() {
        return currentAspects;
    }

    public void setCurrentAspects(Set<String> currentAspects) {
        this.currentAspects = currentAspects;
    }
}
