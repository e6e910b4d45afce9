/*
 * Carries three configuration values: an XP multiplier for clone battles, a switch for the
 * stuck-battle timeout and the timeout length in seconds. Encode and decode both run double,
 * boolean, then VarInt, so the layout is fixed at eight bytes, then one byte, then one to five
 * bytes.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateServerConfigPacket(double cloneBattleXpMultiplier, boolean stuckBattleTimeoutEnabled, int stuckBattleTimeoutSeconds)
        implements CustomPacketPayload {

    public static final Type<UpdateServerConfigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "update_server_config"));

    public static final StreamCodec<ByteBuf, UpdateServerConfigPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdateServerConfigPacket decode(ByteBuf buf) {
            double cloneBattleXpMultiplier = ByteBufCodecs.DOUBLE.decode(buf);
            boolean stuckBattleTimeoutEnabled = ByteBufCodecs.BOOL.decode(buf);
            // The seconds value is always read and written even when the timeout switch is false,
            // which keeps the byte layout the same whatever the flag's value.
            int stuckBattleTimeoutSeconds = ByteBufCodecs.VAR_INT.decode(buf);
            return new UpdateServerConfigPacket(cloneBattleXpMultiplier, stuckBattleTimeoutEnabled, stuckBattleTimeoutSeconds);
        }

        @Override
        public void encode(ByteBuf buf, UpdateServerConfigPacket packet) {
            ByteBufCodecs.DOUBLE.encode(buf, packet.cloneBattleXpMultiplier);
            ByteBufCodecs.BOOL.encode(buf, packet.stuckBattleTimeoutEnabled);
            ByteBufCodecs.VAR_INT.encode(buf, packet.stuckBattleTimeoutSeconds);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
