// Stand-in for Cobblemon's Species (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** Id is cobblemon:<name lower-cased, letters and digits only>. Register with PokemonSpecies.register. */
public class Species {
    private final String name;
    private final ResourceLocation resourceIdentifier;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final Set<String> labels = new HashSet<>();
    private final FormData standardForm = new FormData();

    public Species(String name, ElementalType primaryType, ElementalType secondaryType) {
        this.name = name;
        this.resourceIdentifier = ResourceLocation.fromNamespaceAndPath("cobblemon",
                name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""));
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
    }

    public String getName() {
        return name;
    }

    /** The host has no Cobblemon language file: the species name itself. */
    public MutableComponent getTranslatedName() {
        return Component.literal(name);
    }

    public ResourceLocation getResourceIdentifier() {
        return resourceIdentifier;
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    /** Null for a single-type species. */
    public ElementalType getSecondaryType() {
        return secondaryType;
    }

    /** Mutable; "legendary" makes Pokemon.isLegendary() true. */
    public Set<String> getLabels() {
        return labels;
    }

    public FormData getStandardForm() {
        return standardForm;
    }
}
