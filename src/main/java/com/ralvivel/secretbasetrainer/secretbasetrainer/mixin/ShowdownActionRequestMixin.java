/*
 * Limits the Terastallize and Dynamax options that the RCT battle AI sees in battles tracked by
 * CobblemonSecretBaseTrainer. It does this by editing the moveset at the start of each choose
 * call, before the AI reads it. For each battle, one gimmick is fixed once, and for that gimmick a
 * first allowed turn is drawn from the battle's difficulty. The option stays open only on the
 * first request, at or after that turn, whose moveset offers it; every other request has it
 * removed. State lives in static concurrent maps keyed by battle id and shared by all AI
 * instances, and entries of battles no longer tracked are pruned at the start of any later call.
 */
package com.ralvivel.secretbasetrainer.secretbasetrainer.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every member is static, so one set of maps serves every RCTBattleAI instance and every battle at
 * once; the battle id is what keeps the entries apart.
 */
@Mixin(value = RCTBattleAI.class, remap = false)
public class ShowdownActionRequestMixin {

    // Tracking maps for Tera and Dynamax (per battle)
    @Unique
    private static final Map<UUID, Boolean> teraUsedInBattle = new ConcurrentHashMap<>();
    /**
     * Turn from which Tera may be offered, drawn once per battle on the first request whose
     * moveset has a Tera type.
     */
    @Unique
    private static final Map<UUID, Integer> teraAllowedTurn = new ConcurrentHashMap<>();
    /**
     * Set to true by the single request that is let through with Dynamax; its presence blocks all
     * later requests of that battle.
     */
    @Unique
    private static final Map<UUID, Boolean> dynamaxUsedInBattle = new ConcurrentHashMap<>();
    /**
     * Turn from which Dynamax may be offered, drawn once per battle on the first request whose
     * moveset can Dynamax.
     */
    @Unique
    private static final Map<UUID, Integer> dynamaxAllowedTurn = new ConcurrentHashMap<>();

    /**
     * Holds "tera" or "dynamax" for each battle; "none" is never stored.
     */
    @Unique
    private static final Map<UUID, String> chosenGimmick = new ConcurrentHashMap<>();

    /**
     * Shared by the gimmick coin flip and both turn draws.
     */
    @Unique
    private static final Random random = new Random();

    /**
     * Runs at HEAD and never cancels or sets a return value, so choose always continues, but with
     * the moveset as changed here.
     */
    @Inject(
            method = "choose(Lcom/cobblemon/mod/common/battles/ActiveBattlePokemon;Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;Lcom/cobblemon/mod/common/battles/BattleSide;Lcom/cobblemon/mod/common/battles/ShowdownMoveset;Z)Lcom/cobblemon/mod/common/battles/ShowdownActionResponse;",
            at = @At("HEAD"),
            remap = false
    )
    private void blockGimmicksForBattleClone(
            com.cobblemon.mod.common.battles.ActiveBattlePokemon pkmn,
            com.cobblemon.mod.common.api.battles.model.PokemonBattle battle,
            com.cobblemon.mod.common.battles.BattleSide side,
            com.cobblemon.mod.common.battles.ShowdownMoveset moveset,
            boolean forceSwitch,
            CallbackInfoReturnable<ShowdownActionResponse> cir) {
        // Entries of battles that are no longer tracked (they have ended) are dropped here, the one
        // place this class runs. Every battle with entries has a chosen gimmick.
        chosenGimmick.keySet().stream().filter(id -> !CobblemonSecretBaseTrainer.isTrackedBattle(id)).toList()
                .forEach(id -> cleanupBattleInternal(id));
        // Untracked or null battles return here with their moveset left untouched.
        if (battle == null || !CobblemonSecretBaseTrainer.isTrackedBattle(battle.getBattleId())) {
            return;
        }

        UUID battleId = battle.getBattleId();

        // Without a moveset there are no gimmick options to strip, and no per-battle state is
        // created.
        if (moveset == null) {
            return;
        }

        // Can be null when the active or original Pokémon is missing; it is passed as is to the
        // per-Pokémon allowance checks.
        UUID activePokemonUuid = getActivePokemonUuid(pkmn);

        boolean teraDisabled = CobblemonSecretBaseTrainer.isNoTeraBattle(battleId) ||
                               !CobblemonSecretBaseTrainer.isTeraAllowedForPokemon(battleId, activePokemonUuid);
        boolean dynamaxDisabled = CobblemonSecretBaseTrainer.isNoDynamaxBattle(battleId) ||
                                  !CobblemonSecretBaseTrainer.isDynamaxAllowedForPokemon(battleId, activePokemonUuid);

        // The gimmick is fixed once per battle, from the flags of whichever Pokémon with a gimmick
        // allowed first reaches this point. Later Pokémon keep that choice even if their own flags
        // differ, but their own disabled flags still apply below.
        String gimmick = teraDisabled && dynamaxDisabled ? "none" : chosenGimmick.computeIfAbsent(battleId, id -> {
            // Example: if this Pokémon may not Tera but may Dynamax, the battle is fixed to
            // "dynamax" for its remaining requests.
            if (teraDisabled) {
                return "dynamax";
            }
            if (dynamaxDisabled) {
                return "tera";
            }
            // Reached only when both gimmicks are open to the first Pokémon that gets here, giving
            // each an even chance.
            String chosen = random.nextBoolean() ? "tera" : "dynamax";
            CobblemonSecretBaseTrainer.LOGGER.debug("[GIMMICK] Battle {} - Randomly chose {} (both available)", battleId, chosen);
            return chosen;
        });
        // Also covers "none", since that only occurs when both flags are disabled. Clearing the
        // max moves together with the flag leaves the AI no Dynamax moves to pick.
        if (dynamaxDisabled || "tera".equals(gimmick)) {
            moveset.setCanDynamax(false);
            moveset.setMaxMoves(null);
        } else if ("dynamax".equals(gimmick)) {
            // A moveset that cannot Dynamax draws no turn and claims no use.
            if (moveset.getCanDynamax()) {
                int currentTurn = battle.getTurn();

                int allowedTurn = dynamaxAllowedTurn.computeIfAbsent(battleId, id -> {
                    String difficulty = CobblemonSecretBaseTrainer.getBattleDifficulty(id);
                    int turn = getRandomDynamaxTurn(difficulty);
                    CobblemonSecretBaseTrainer.LOGGER.debug("[DYNAMAX] Battle {} ({}) - AI will be allowed to Dynamax on turn {}", 
                            battleId, difficulty, turn);
                    return turn;
                });

                // Example: allowedTurn 3 blocks turns 1 and 2; turn 3 falls through to the use
                // check.
                if (currentTurn < allowedTurn) {
                    moveset.setCanDynamax(false);
                    moveset.setMaxMoves(null);
                    CobblemonSecretBaseTrainer.LOGGER.debug("[DYNAMAX DELAY] Turn {} - Blocking Dynamax until turn {} for battle {}", 
                            currentTurn, allowedTurn, battleId);
                } else {
                    // putIfAbsent returns null only for the first caller. Exactly one request per
                    // battle keeps the option, and the chance counts as spent even if the AI then
                    // picks a normal move.
                    Boolean alreadyUsed = dynamaxUsedInBattle.putIfAbsent(battleId, true);

                    if (alreadyUsed != null) {
                        moveset.setCanDynamax(false);
                        moveset.setMaxMoves(null);
                        CobblemonSecretBaseTrainer.LOGGER.debug("[DYNAMAX BLOCK] Blocking Dynamax - AI already used Dynamax this battle {}", battleId);
                    } else {
                        CobblemonSecretBaseTrainer.LOGGER.debug("[DYNAMAX] Turn {} - Allowing Dynamax for battle {}", currentTurn, battleId);
                    }
                }
            }
        }

        // A null Tera type removes the option. This covers "none" too, because teraDisabled is
        // then true.
        if (teraDisabled || "dynamax".equals(gimmick)) {
            moveset.setCanTerastallize(null);
        } else {
            String teraType = moveset.getCanTerastallize();

            // A null or empty type means this request offers no Tera, so no turn is drawn and no
            // use is claimed.
            if (teraType != null && !teraType.isEmpty()) {
                int currentTurn = battle.getTurn();

                int allowedTurn = teraAllowedTurn.computeIfAbsent(battleId, id -> {
                    String difficulty = CobblemonSecretBaseTrainer.getBattleDifficulty(id);
                    int turn = getRandomTeraTurn(difficulty);
                    CobblemonSecretBaseTrainer.LOGGER.debug("[TERA] Battle {} ({}) - AI will be allowed to Tera on turn {}", 
                            battleId, difficulty, turn);
                    return turn;
                });

                if (currentTurn < allowedTurn) {
                    moveset.setCanTerastallize(null);
                    CobblemonSecretBaseTrainer.LOGGER.debug("[TERA DELAY] Turn {} - Blocking Tera until turn {} for battle {}", 
                            currentTurn, allowedTurn, battleId);
                } else {
                    // Same single claim as for Dynamax. Later requests, including those for other
                    // Pokémon, lose the Tera option.
                    Boolean alreadyUsed = teraUsedInBattle.putIfAbsent(battleId, true);

                    if (alreadyUsed != null) {
                        moveset.setCanTerastallize(null);
                        CobblemonSecretBaseTrainer.LOGGER.debug("[TERA BLOCK] Blocking Tera - AI already used Tera this battle {}", battleId);
                    } else {
                        CobblemonSecretBaseTrainer.LOGGER.debug("[TERA] Turn {} - Allowing Tera for battle {}", currentTurn, battleId);
                    }
                }
            }
        }
    }

    @Unique
    private static UUID getActivePokemonUuid(com.cobblemon.mod.common.battles.ActiveBattlePokemon activeBattlePokemon) {
        if (activeBattlePokemon == null || activeBattlePokemon.getBattlePokemon() == null) {
            return null;
        }
        Pokemon originalPokemon = activeBattlePokemon.getBattlePokemon().getOriginalPokemon();
        return originalPokemon != null ? originalPokemon.getUuid() : null;
    }

    /**
     * nextInt(n) returns 0 to n-1, so nextInt(4) + 3 yields 3 to 6 for easy. The name is
     * lower-cased, so "HARD" matches hard. A null or unknown name falls back to the medium range.
     */
    @Unique
    private static int getRandomTeraTurn(String difficulty) {
        if (difficulty == null) {
            difficulty = "medium";
        }
        
        switch (difficulty.toLowerCase()) {
            case "easy":
                // turn 3-6 (random between 3 and 6)
                return random.nextInt(4) + 3;
            case "medium":
                // turn 2-5 (random between 2 and 5)
                return random.nextInt(4) + 2;
            case "hard":
                // turn 1-3 (random between 1 and 3)
                return random.nextInt(3) + 1;
            case "extreme":
                // turn 1-2 (random between 1 and 2)
                return random.nextInt(2) + 1;
            default:
                // Default to medium (turn 2-5)
                return random.nextInt(4) + 2;
        }
    }

    /**
     * Uses the same table as getRandomTeraTurn but is called separately, so a battle's Tera and
     * Dynamax turns are independent draws.
     */
    @Unique
    private static int getRandomDynamaxTurn(String difficulty) {
        if (difficulty == null) {
            difficulty = "medium";
        }
        
        switch (difficulty.toLowerCase()) {
            case "easy":
                // turn 3-6 (random between 3 and 6)
                return random.nextInt(4) + 3;
            case "medium":
                // turn 2-5 (random between 2 and 5)
                return random.nextInt(4) + 2;
            case "hard":
                // turn 1-3 (random between 1 and 3)
                return random.nextInt(3) + 1;
            case "extreme":
                // turn 1-2 (random between 1 and 2)
                return random.nextInt(2) + 1;
            default:
                // Default to medium (turn 2-5)
                return random.nextInt(4) + 2;
        }
    }

    /**
     * Drops all five entries of a battle. It is called only from the prune at the head of the
     * hook, once the battle is no longer tracked.
     */
    @Unique
    private static void cleanupBattleInternal(UUID battleId) {
        teraUsedInBattle.remove(battleId);
        teraAllowedTurn.remove(battleId);
        dynamaxUsedInBattle.remove(battleId);
        dynamaxAllowedTurn.remove(battleId);
        chosenGimmick.remove(battleId);
    }
}
