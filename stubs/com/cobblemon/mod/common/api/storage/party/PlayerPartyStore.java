// Stand-in for Cobblemon's PlayerPartyStore (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/** Six slots; size() is the slot count, get(slot) is null for an empty slot, iteration skips empty slots. */
public class PlayerPartyStore implements Iterable<Pokemon> {
    private final UUID playerUuid;
    private final Pokemon[] slots = new Pokemon[6];

    public PlayerPartyStore(UUID playerUuid) {
        this.playerUuid = playerUuid;
    }

    public UUID getUuid() {
        return playerUuid;
    }

    public int size() {
        return slots.length;
    }

    public Pokemon get(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    /** Puts the Pokémon in the first empty slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                set(i, pokemon);
                return true;
            }
        }
        return false;
    }

    public void set(int slot, Pokemon pokemon) {
        if (slots[slot] != null) {
            slots[slot].setOwnerUUID(null);
        }
        slots[slot] = pokemon;
        if (pokemon != null) {
            pokemon.setOwnerUUID(playerUuid);
        }
    }

    public boolean remove(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == pokemon) {
                set(i, null);
                return true;
            }
        }
        return false;
    }

    public List<Pokemon> toGappyList() {
        return new ArrayList<>(Arrays.asList(slots));
    }

    public void heal() {
        forEach(Pokemon::heal);
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).toList().iterator();
    }
}
