// Stand-in for the RCT API BattleFormat (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.battle;

public enum BattleFormat {
    GEN_9_SINGLES(com.cobblemon.mod.common.battles.BattleFormat.GEN_9_SINGLES),
    GEN_9_DOUBLES(com.cobblemon.mod.common.battles.BattleFormat.GEN_9_DOUBLES),
    GEN_9_TRIPLES(com.cobblemon.mod.common.battles.BattleFormat.GEN_9_TRIPLES);

    private final com.cobblemon.mod.common.battles.BattleFormat cobblemonFormat;

    BattleFormat(com.cobblemon.mod.common.battles.BattleFormat cobblemonFormat) {
        this.cobblemonFormat = cobblemonFormat;
    }

    public com.cobblemon.mod.common.battles.BattleFormat getCobblemonBattleFormat() {
        return cobblemonFormat;
    }
}
