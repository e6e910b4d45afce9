/*
 * Sends an entity's skin as a VarInt entity id, the skin name as UTF-8, and the image bytes
 * prefixed by a VarInt length. Decode checks that length before allocating the array.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto di sincronizzazione della skin di un'entità
public record SyncSkinPacket(
        int entityId,
        String skinName,
        byte[] skinData
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncSkinPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "sync_skin")
    );

    public static final StreamCodec<ByteBuf, SyncSkinPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SyncSkinPacket decode(ByteBuf buf) {
            int entityId = ByteBufCodecs.VAR_INT.decode(buf);
            String skinName = ByteBufCodecs.STRING_UTF8.decode(buf);
            // Serializzazione manuale dell'array di byte
            int length = ByteBufCodecs.VAR_INT.decode(buf);
            // Only the sign and the bytes actually present bound the length, with no fixed cap as
            // in MusicFilePacket. A declared length of 4096 with 1000 bytes left throws a
            // DecoderException before any array is made.
            if (length < 0 || length > buf.readableBytes()) {
                throw new DecoderException("Invalid skin data length: " + length);
            }
            byte[] data = new byte[length];
            buf.readBytes(data);
            return new SyncSkinPacket(entityId, skinName, data);
        }

        @Override
        public void encode(ByteBuf buf, SyncSkinPacket packet) {
            ByteBufCodecs.VAR_INT.encode(buf, packet.entityId());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.skinName());
            // The length must come before the bytes, since decode reads it to size the array.
            ByteBufCodecs.VAR_INT.encode(buf, packet.skinData().length);
            buf.writeBytes(packet.skinData());
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
