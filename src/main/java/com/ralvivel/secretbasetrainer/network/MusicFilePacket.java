/*
 * Transfers one audio file's raw bytes together with a battle UUID and the file name. The UUID
 * goes out as two longs through a private codec, then the name as UTF-8, then a VarInt byte count
 * and the bytes themselves. Decode validates that count before allocating, so a bad length throws
 * a DecoderException instead.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto di trasferimento dati del file audio
public record MusicFilePacket(UUID battleId, String fileName, byte[] fileData)
        implements CustomPacketPayload {

    public static final Type<MusicFilePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "music_file"));

    /**
     * Upper bound checked by decode: 10 × 1024 × 1024 = 10,485,760 bytes. Encode does not consult
     * it, so a file above it is written but refused by the receiver.
     */
    public static final int MAX_MUSIC_SIZE = 10 * 1024 * 1024; // 10 MB

    // Codec manuale per UUID (sequenza di due long)
    private static final StreamCodec<ByteBuf, UUID> UUID_CODEC = new StreamCodec<>() {
        @Override
        public UUID decode(ByteBuf buf) {
            // The most significant half is read first, matching encode. Swapping the order would
            // yield a different UUID.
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

    public static final StreamCodec<ByteBuf, MusicFilePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public MusicFilePacket decode(ByteBuf buf) {
            UUID battleId = UUID_CODEC.decode(buf);
            String fileName = ByteBufCodecs.STRING_UTF8.decode(buf);
            int dataLength = ByteBufCodecs.VAR_INT.decode(buf);
            // With a declared length of 500 and only 200 readable bytes, the packet is refused.
            // The same happens for any value above the cap or below zero.
            if (dataLength < 0 || dataLength > MAX_MUSIC_SIZE || dataLength > buf.readableBytes()) {
                throw new DecoderException("Invalid music data length: " + dataLength);
            }
            byte[] fileData = new byte[dataLength];
            buf.readBytes(fileData);
            return new MusicFilePacket(battleId, fileName, fileData);
        }

        @Override
        public void encode(ByteBuf buf, MusicFilePacket packet) {
            UUID_CODEC.encode(buf, packet.battleId());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.fileName());
            ByteBufCodecs.VAR_INT.encode(buf, packet.fileData().length);
            buf.writeBytes(packet.fileData());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
