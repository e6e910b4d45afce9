// Stand-in for Cobblemon's BattleFormat (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.battles;

import java.util.Set;

public class BattleFormat {
    public static final BattleFormat GEN_9_SINGLES = new BattleFormat("cobblemon", BattleType.SINGLES, Set.of(), 9, -1);
    public static final BattleFormat GEN_9_DOUBLES = new BattleFormat("cobblemon", BattleType.DOUBLES, Set.of(), 9, -1);
    public static final BattleFormat GEN_9_TRIPLES = new BattleFormat("cobblemon", BattleType.TRIPLES, Set.of(), 9, -1);

    private final String mod;
    private final BattleType battleType;
    private final Set<String> ruleSet;
    private final int gen;
    private final int adjustLevel;

    public BattleFormat(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        this.mod = mod;
        this.battleType = battleType;
        this.ruleSet = ruleSet;
        this.gen = gen;
        this.adjustLevel = adjustLevel;
    }

    /**
     * Every field must be passed here, whereas the library's data-class copy lets Kotlin callers
     * leave any of them out.
     */
    public BattleFormat copy(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        return new BattleFormat(mod, battleType, ruleSet, gen, adjustLevel);
    }

    public String getMod() {
        return mod;
    }

    public BattleType getBattleType() {
        return battleType;
    }

    public Set<String> getRuleSet() {
        return ruleSet;
    }

    public int getGen() {
        return gen;
    }

    /** Level every Pokémon is set to for the battle; <= 0 for none. */
    public int getAdjustLevel() {
        return adjustLevel;
    }
}
