// Stand-in for Cobblemon's ShowdownMoveset (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.battles;

import java.util.ArrayList;
import java.util.List;

/** The options of one move request: move names, Max Moves, Dynamax flag, offered Tera type (null for none). */
public class ShowdownMoveset {
    private List<String> moves = new ArrayList<>();
    private List<String> maxMoves;
    private boolean canDynamax;
    private String canTerastallize;

    public List<String> getMoves() {
        return moves;
    }

    public void setMoves(List<String> moves) {
        this.moves = moves;
    }

    public List<String> getMaxMoves() {
        return maxMoves;
    }

    public void setMaxMoves(List<String> maxMoves) {
        this.maxMoves = maxMoves;
    }

    public boolean getCanDynamax() {
        return canDynamax;
    }

    public void setCanDynamax(boolean canDynamax) {
        this.canDynamax = canDynamax;
    }

    public String getCanTerastallize() {
        return canTerastallize;
    }

    public void setCanTerastallize(String canTerastallize) {
        this.canTerastallize = canTerastallize;
    }
}
