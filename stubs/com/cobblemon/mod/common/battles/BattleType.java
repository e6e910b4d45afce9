// Stand-in for Cobblemon's battle types (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.battles;

public record BattleType(String name, int slotsPerActor) {
    public static final BattleType SINGLES = new BattleType("singles", 1);
    public static final BattleType DOUBLES = new BattleType("doubles", 2);
    public static final BattleType TRIPLES = new BattleType("triples", 3);
}
