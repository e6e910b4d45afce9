// Stand-in for Cobblemon's Evolution (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.pokemon.evolution;

public interface Evolution {
    String getId();
}
