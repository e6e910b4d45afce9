package com.ralvivel.secretbasetrainer.client;

import com.ralvivel.secretbasetrainer.client.audio.BattleMusicManager;
import com.ralvivel.secretbasetrainer.network.BattleMusicPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client side of battle music: the server sends one packet when a clone battle with music starts,
 * and one with the stop flag when that battle ends.
 */
@Environment(EnvType.CLIENT)
public final class BattleMusicHandler {

    private BattleMusicHandler() {
    }

    /**
     * Runs while the mod is constructed, before the client is ready, so it must not touch
     * Minecraft.getInstance(). Nothing needs setting up: the packet handler is registered by the
     * network handler and the per-tick guard by the client entry point.
     */
    public static void init() {
    }

    /**
     * A stop packet drops the battle's track, which stops the music only if that battle is the
     * one playing; otherwise the track is registered and started.
     */
    public static void handle(BattleMusicPacket packet) {
        if (packet.stop()) {
            BattleMusicManager.unregisterBattleMusic(packet.battleId());
            return;
        }
        BattleMusicManager.registerBattleMusic(packet.battleId(), packet.musicFileName());
        BattleMusicManager.startBattleMusic(packet.battleId());
    }
}
