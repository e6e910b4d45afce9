// Stand-in for Cobblemon's CobblemonEvents (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

/**
 * Holds only the few observables the mod uses; the library's CobblemonEvents declares many more
 * events.
 */
public final class CobblemonEvents {
    public static final EventObservable<BattleStartedPreEvent> BATTLE_STARTED_PRE = new EventObservable<>();
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<BattleFledEvent> BATTLE_FLED = new EventObservable<>();
    public static final EventObservable<HeldItemEvent.Pre> HELD_ITEM_PRE = new EventObservable<>();
    public static final EventObservable<LootDroppedEvent> LOOT_DROPPED = new EventObservable<>();
    public static final EventObservable<PokemonFaintedEvent> POKEMON_FAINTED = new EventObservable<>();
    public static final EventObservable<ExperienceGainedEvent.Pre> EXPERIENCE_GAINED_EVENT_PRE = new EventObservable<>();

    private CobblemonEvents() {
    }
}
