// Stand-in for Cobblemon's HeldItemEvent (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.world.item.ItemStack;

public final class HeldItemEvent {
    private HeldItemEvent() {
    }

    /** Posted by Pokemon.swapHeldItem before the swap; receiving = new item, returning = old one. */
    public static class Pre extends Cancelable {
        private final ItemStack receiving;
        private final ItemStack returning;
        private final boolean decrement;
        private final Pokemon pokemon;

        public Pre(ItemStack receiving, ItemStack returning, boolean decrement, Pokemon pokemon) {
            this.receiving = receiving;
            this.returning = returning;
            this.decrement = decrement;
            this.pokemon = pokemon;
        }

        public ItemStack getReceiving() {
            return receiving;
        }

        public ItemStack getReturning() {
            return returning;
        }

        public boolean getDecrement() {
            return decrement;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }
    }
}
