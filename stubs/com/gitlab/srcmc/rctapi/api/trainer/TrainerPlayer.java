// Stand-in for the RCT API TrainerPlayer (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.trainer;

import net.minecraft.server.level.ServerPlayer;

public class TrainerPlayer {
    private final ServerPlayer player;

    public TrainerPlayer(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
