// Stand-in for the RCT API BattleRules (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.battle;

/** maxItemUses < 0 means unlimited. */
public record BattleRules(int maxItemUses, boolean adjustPlayerLevels, boolean adjustNPCLevels, boolean healPlayers) {
    public static class Builder {
        private int maxItemUses = -1;
        private boolean adjustPlayerLevels;
        private boolean adjustNPCLevels;
        private boolean healPlayers;

        public Builder withMaxItemUses(int maxItemUses) {
            this.maxItemUses = maxItemUses;
            return this;
        }

        public Builder withAdjustPlayerLevels(boolean adjustPlayerLevels) {
            this.adjustPlayerLevels = adjustPlayerLevels;
            return this;
        }

        public Builder withAdjustNPCLevels(boolean adjustNPCLevels) {
            this.adjustNPCLevels = adjustNPCLevels;
            return this;
        }

        public Builder withHealPlayers(boolean healPlayers) {
            this.healPlayers = healPlayers;
            return this;
        }

        public BattleRules build() {
            return new BattleRules(maxItemUses, adjustPlayerLevels, adjustNPCLevels, healPlayers);
        }
    }
}
