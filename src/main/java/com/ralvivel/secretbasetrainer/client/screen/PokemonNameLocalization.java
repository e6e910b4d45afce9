/*
 * Turns a species name into a display name and caches the result per trimmed, lower-cased input.
 * Cobblemon's species registry is tried first with several spellings. If that fails, a translation
 * key is built from the name's letters and digits. The trimmed input itself is the final fallback.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.language.I18n;

public final class PokemonNameLocalization {
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private PokemonNameLocalization() {
    }

    public static String localizeSpecies(String speciesName) {
        if (speciesName == null || speciesName.isBlank()) {
            return "";
        }

        String cleaned = speciesName.trim();
        String cacheKey = cleaned.toLowerCase(Locale.ROOT);
        // "Pikachu" and " pikachu" share one entry, so a fallback result keeps the spelling of
        // whichever call computed it first; entries are never removed in this class.
        return CACHE.computeIfAbsent(cacheKey, key -> localizeSpeciesInternal(cleaned));
    }

    private static String localizeSpeciesInternal(String speciesName) {
        String localized = localizeFromRegistry(speciesName);
        if (!localized.isBlank()) {
            return localized;
        }

        String keyId = toUnformattedId(speciesName);
        if (!keyId.isBlank()) {
            String key = "cobblemon.species." + keyId + ".name";
            if (I18n.exists(key)) {
                return I18n.get(key);
            }
        }

        return speciesName;
    }

    private static String localizeFromRegistry(String speciesName) {
        String lower = speciesName.toLowerCase(Locale.ROOT).trim();
        String pathPart = lower.contains(":") ? lower.substring(lower.indexOf(':') + 1) : lower;

        // Spelling variants with and without the namespace, e.g. "Tapu-Koko" yields "tapu-koko"
        // and "tapukoko" among others, tried in this order until one resolves.
        String[] candidates = {
            lower,
            pathPart,
            lower.replace(' ', '_'),
            pathPart.replace(' ', '_'),
            lower.replace(" ", ""),
            pathPart.replace(" ", ""),
            lower.replace("-", ""),
            pathPart.replace("-", ""),
            lower.replace("_", ""),
            pathPart.replace("_", "")
        };

        for (String candidate : candidates) {
            // Skips variants that are not valid resource-location text, e.g. anything still
            // containing a space, so only well-formed names reach the registry.
            if (candidate == null || candidate.isBlank() || !isValidSpeciesLookup(candidate)) {
                continue;
            }

            // A lookup that throws is treated like a miss so the remaining variants are still
            // tried.
            try {
                Species species = PokemonSpecies.getByName(candidate);
                if (species == null) {
                    continue;
                }
                return species.getTranslatedName().getString();
            } catch (RuntimeException ignored) {
                // Continue trying other candidates.
            }
        }

        return "";
    }

    private static boolean isValidSpeciesLookup(String value) {
        if (value == null || value.isBlank()) {
            return false;
        }

        int colon = value.indexOf(':');
        // A name without a colon is checked as if it were in the cobblemon namespace.
        String namespace = colon >= 0 ? value.substring(0, colon) : "cobblemon";
        String path = colon >= 0 ? value.substring(colon + 1) : value;

        if (namespace.isBlank() || path.isBlank()) {
            return false;
        }

        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9/._-]+");
    }

    private static String toUnformattedId(String speciesName) {
        String lower = speciesName.toLowerCase(Locale.ROOT).trim();
        String pathPart = lower.contains(":") ? lower.substring(lower.indexOf(':') + 1) : lower;
        // Strips the namespace and every non-alphanumeric character, e.g. "cobblemon:Mr. Mime"
        // becomes "mrmime", giving the key cobblemon.species.mrmime.name.
        return pathPart.replaceAll("[^a-z0-9]", "");
    }
}
