// Stand-in for Cobblemon's ShowdownActionResponse (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.battles;

import java.util.UUID;

/** A chosen action: "move <name> [terastal|dynamax]", "switch <uuid>" or "pass". */
public class ShowdownActionResponse {
    private final String text;

    private ShowdownActionResponse(String text) {
        this.text = text;
    }

    public static ShowdownActionResponse move(String move, String gimmick) {
        return new ShowdownActionResponse("move " + move + (gimmick == null ? "" : " " + gimmick));
    }

    public static ShowdownActionResponse switchTo(UUID pokemon) {
        return new ShowdownActionResponse("switch " + pokemon);
    }

    public static ShowdownActionResponse pass() {
        return new ShowdownActionResponse("pass");
    }

    public String toShowdownString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
