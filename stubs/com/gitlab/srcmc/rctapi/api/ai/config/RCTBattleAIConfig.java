// Stand-in for the RCT API AI config (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.ai.config;

public record RCTBattleAIConfig(double moveBias, double statusMoveBias, double switchBias, double itemBias, double maxSelectMargin) {
    public static class Builder {
        private double moveBias;
        private double statusMoveBias;
        private double switchBias;
        private double itemBias;
        private double maxSelectMargin;

        public Builder withMoveBias(double value) {
            moveBias = value;
            return this;
        }

        public Builder withStatusMoveBias(double value) {
            statusMoveBias = value;
            return this;
        }

        public Builder withSwitchBias(double value) {
            switchBias = value;
            return this;
        }

        public Builder withItemBias(double value) {
            itemBias = value;
            return this;
        }

        public Builder withMaxSelectMargin(double value) {
            maxSelectMargin = value;
            return this;
        }

        public RCTBattleAIConfig build() {
            return new RCTBattleAIConfig(moveBias, statusMoveBias, switchBias, itemBias, maxSelectMargin);
        }
    }
}
