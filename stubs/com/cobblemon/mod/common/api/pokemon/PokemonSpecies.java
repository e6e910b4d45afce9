// Stand-in for Cobblemon's PokemonSpecies registry (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** Filled by the host with register(species). Lookups are static and also work through INSTANCE. */
public class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private static final Map<String, Species> BY_ID = new ConcurrentHashMap<>();

    private PokemonSpecies() {
    }

    public static void register(Species species) {
        BY_ID.put(species.getResourceIdentifier().toString(), species);
    }

    /** Name as in the id path, e.g. "pikachu" (cobblemon namespace). */
    public static Species getByName(String name) {
        return name == null ? null : BY_ID.get("cobblemon:" + name.toLowerCase(Locale.ROOT));
    }

    public static Species getByIdentifier(ResourceLocation identifier) {
        return identifier == null ? null : BY_ID.get(identifier.toString());
    }
}
