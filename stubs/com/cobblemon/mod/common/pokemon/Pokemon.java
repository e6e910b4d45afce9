// Stand-in for Cobblemon's Pokemon (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.JsonObject;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Max health is a stand-in formula: 2 * level + 10. */
public class Pokemon {
    public static final Companion Companion = new Companion();

    private UUID uuid = UUID.randomUUID();
    private Species species;
    private int level = 1;
    private MutableComponent nickname;
    private ItemStack heldItem = ItemStack.EMPTY;
    private int currentHealth = getMaxHealth();
    private Ability ability = new Ability("");
    private UUID ownerUUID;
    private PokemonEntity entity;

    public static final class Companion {
        private Companion() {
        }

        public Pokemon loadFromJSON(RegistryAccess registryAccess, JsonObject json) {
            return new Pokemon().loadFromJSON(registryAccess, json);
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        this.species = species;
    }

    public FormData getForm() {
        // Always gives the species' standard form, unlike Cobblemon's Pokemon, which keeps its own
        // form; that form can differ from the standard one, as a regional form does.
        return species.getStandardForm();
    }

    public ElementalType getPrimaryType() {
        return species.getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return species.getSecondaryType();
    }

    public boolean isLegendary() {
        return species != null && species.getLabels().contains("legendary");
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(1, Math.min(100, level));
        currentHealth = Math.min(currentHealth, getMaxHealth());
    }

    public MutableComponent getNickname() {
        return nickname;
    }

    public void setNickname(MutableComponent nickname) {
        this.nickname = nickname;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public int getMaxHealth() {
        // Depends on level alone, unlike Cobblemon, which takes max health from the HP stat; that
        // stat also uses the species' base HP, the IVs and the EVs.
        return 2 * level + 10;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    /** Reaching 0 from above posts POKEMON_FAINTED. */
    public void setCurrentHealth(int health) {
        boolean wasAlive = currentHealth > 0;
        currentHealth = Math.max(0, Math.min(getMaxHealth(), health));
        if (wasAlive && currentHealth == 0) {
            CobblemonEvents.POKEMON_FAINTED.post(new PokemonFaintedEvent(this));
        }
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public void heal() {
        currentHealth = getMaxHealth();
    }

    public ItemStack heldItem() {
        return heldItem;
    }

    /** Posts HELD_ITEM_PRE when triggerEvent; a cancel keeps the old item. Returns the item taken off. */
    public ItemStack swapHeldItem(ItemStack stack, boolean decrement, boolean triggerEvent) {
        if (triggerEvent && CobblemonEvents.HELD_ITEM_PRE
                .post(new HeldItemEvent.Pre(stack, heldItem, decrement, this)).isCanceled()) {
            return stack;
        }
        ItemStack old = heldItem;
        heldItem = stack.isEmpty() ? ItemStack.EMPTY : decrement ? stack.split(1) : stack.copy();
        return old;
    }

    /** Owner is set by the party store; null for an NPC's Pokémon. */
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public PokemonEntity getEntity() {
        return entity;
    }

    public void setEntity(PokemonEntity entity) {
        this.entity = entity;
    }

    /** Copies the saved state (uuid included); not the owner or entity. */
    public Pokemon copyFrom(Pokemon other) {
        uuid = other.uuid;
        species = other.species;
        level = other.level;
        nickname = other.nickname == null ? null : Component.literal(other.nickname.getString());
        heldItem = other.heldItem.copy();
        currentHealth = other.currentHealth;
        ability = other.ability;
        return this;
    }

    /**
     * Writes only the uuid, species, level, health, ability, nickname and held item, whereas
     * Cobblemon's save also keeps moves, IVs, EVs, nature, gender and more, so a round trip here
     * drops none of those only because the stub has none of them.
     */
    public JsonObject saveToJSON(RegistryAccess registryAccess, JsonObject json) {
        json.addProperty("UUID", uuid.toString());
        json.addProperty("Species", species.getResourceIdentifier().toString());
        json.addProperty("Level", level);
        json.addProperty("Health", currentHealth);
        json.addProperty("Ability", ability.getName());
        if (nickname != null) {
            json.addProperty("Nickname", nickname.getString());
        }
        if (!heldItem.isEmpty()) {
            json.addProperty("HeldItem", heldItem.save(registryAccess).toString());
        }
        return json;
    }

    /** Throws when the species is not registered. */
    public Pokemon loadFromJSON(RegistryAccess registryAccess, JsonObject json) {
        Species loaded = PokemonSpecies.getByIdentifier(ResourceLocation.parse(json.get("Species").getAsString()));
        if (loaded == null) {
            throw new IllegalArgumentException("Unknown species " + json.get("Species").getAsString());
        }
        uuid = UUID.fromString(json.get("UUID").getAsString());
        species = loaded;
        level = json.get("Level").getAsInt();
        currentHealth = json.get("Health").getAsInt();
        ability = new Ability(json.has("Ability") ? json.get("Ability").getAsString() : "");
        nickname = json.has("Nickname") ? Component.literal(json.get("Nickname").getAsString()) : null;
        heldItem = ItemStack.EMPTY;
        if (json.has("HeldItem")) {
            try {
                heldItem = ItemStack.parseOptional(registryAccess, TagParser.parseTag(json.get("HeldItem").getAsString()));
            } catch (Exception e) {
                throw new IllegalArgumentException("Bad held item", e);
            }
        }
        return this;
    }
}
