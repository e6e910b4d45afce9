/*
 * Tells a client to start or stop a music file for one battle, which is identified by its UUID.
 * The codec writes the UUID as two raw longs, then the file name as a UTF-8 string, then the stop
 * flag, and decode reads them back in that order.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BattleMusicPacket(UUID battleId, String musicFileName, boolean stop) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BattleMusicPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "battle_music"));

    /**
     * Writes the most significant half first and reads it back first, giving a fixed 16 bytes.
     * Swapping the two halves on either side alone would rebuild a different UUID.
     */
    private static final StreamCodec<ByteBuf, UUID> UUID_CODEC = new StreamCodec<>() {
        @Override
        public UUID decode(ByteBuf buf) {
            long mostSigBits = buf.readLong();
            long leastSigBits = buf.readLong();
            return new UUID(mostSigBits, leastSigBits);
        }

        @Override
        public void encode(ByteBuf buf, UUID value) {
            buf.writeLong(value.getMostSignificantBits());
            buf.writeLong(value.getLeastSignificantBits());
        }
    };

    public static final StreamCodec<ByteBuf, BattleMusicPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BattleMusicPacket decode(ByteBuf buf) {
            UUID battleId = UUID_CODEC.decode(buf);
            String musicFileName = ByteBufCodecs.STRING_UTF8.decode(buf);
            boolean stop = ByteBufCodecs.BOOL.decode(buf);
            return new BattleMusicPacket(battleId, musicFileName, stop);
        }

        @Override
        public void encode(ByteBuf buf, BattleMusicPacket packet) {
            UUID_CODEC.encode(buf, packet.battleId());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.musicFileName());
            // The stop flag comes last, so a receiver has the battle id and file name before it
            // learns whether to stop or play.
            ByteBufCodecs.BOOL.encode(buf, packet.stop());
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
