// Stand-in for Cobblemon's ElementalType (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.types;

public class ElementalType {
    private final String name;

    public ElementalType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
