// Stand-in for Cobblemon's Ability (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final String name;

    public Ability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
