/*
 * Carries an entity id, a win command string, a one-per-player flag and a loss command string. The
 * codec writes them in record order: the id as a VarInt, each command as a length-prefixed UTF-8
 * string and the flag as one byte. Decode reads them back in that exact order.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateRewardCommandPacket(int entityId, String winCommand, boolean onePerPlayer, String lossCommand) implements CustomPacketPayload {
    public static final Type<UpdateRewardCommandPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "update_reward_command"));
    public static final StreamCodec<ByteBuf, UpdateRewardCommandPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdateRewardCommandPacket decode(ByteBuf buf) {
            // The VarInt id takes one to five bytes depending on its size; for example, 300 takes
            // two bytes, while any negative id takes five.
            int entityId = ByteBufCodecs.VAR_INT.decode(buf);
            String winCommand = ByteBufCodecs.STRING_UTF8.decode(buf);
            boolean onePerPlayer = ByteBufCodecs.BOOL.decode(buf);
            String lossCommand = ByteBufCodecs.STRING_UTF8.decode(buf);
            return new UpdateRewardCommandPacket(entityId, winCommand, onePerPlayer, lossCommand);
        }

        @Override
        public void encode(ByteBuf buf, UpdateRewardCommandPacket packet) {
            ByteBufCodecs.VAR_INT.encode(buf, packet.entityId);
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.winCommand);
            ByteBufCodecs.BOOL.encode(buf, packet.onePerPlayer);
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.lossCommand);
        }
    };
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
