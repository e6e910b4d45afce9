// Stand-in for Cobblemon's PokemonEntity (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/** The host sends one out with new PokemonEntity(level, pokemon) and marks battles with setBattleId. */
public class PokemonEntity extends LivingEntity {
    public static final EntityType<PokemonEntity> TYPE =
            EntityType.Builder.<PokemonEntity>of(PokemonEntity::new, MobCategory.CREATURE).sized(0.6F, 0.6F).build("pokemon");

    private Pokemon pokemon;
    private UUID battleId;

    public PokemonEntity(EntityType<? extends PokemonEntity> type, Level level) {
        super(type, level);
    }

    public PokemonEntity(Level level, Pokemon pokemon) {
        this(TYPE, level);
        this.pokemon = pokemon;
        pokemon.setEntity(this);
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
    }

    /** The Pokémon's owner (its party's player); null for an NPC's or wild Pokémon. */
    public UUID getOwnerUUID() {
        return pokemon == null ? null : pokemon.getOwnerUUID();
    }
}
