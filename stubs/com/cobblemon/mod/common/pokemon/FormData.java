// Stand-in for Cobblemon's FormData (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import java.util.HashSet;
import java.util.Set;

public class FormData {
    private final Set<Evolution> evolutions = new HashSet<>();

    /** Mutable: the host adds the evolutions of the form. */
    public Set<Evolution> getEvolutions() {
        return evolutions;
    }
}
