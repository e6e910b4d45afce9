/*
 * Asks for one battle's music file by sending the battle UUID and the file name. The UUID is
 * written as two longs, most significant half first, through a private codec matching the one in
 * MusicFilePacket. The name follows as a length-prefixed UTF-8 string.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto per la richiesta del file musicale di una battaglia
public record RequestMusicPacket(UUID battleId, String fileName) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestMusicPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "request_music")
    );

    // Codec manuale per UUID (sequenza di due long)
    private static final StreamCodec<ByteBuf, UUID> UUID_CODEC = new StreamCodec<>() {
        @Override
        public UUID decode(ByteBuf buf) {
            // The UUID takes sixteen bytes in total. Reading the least significant half first
            // would swap the halves and give a different UUID.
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

    /**
     * Built by hand rather than with composite, chaining the private UUID codec and the string
     * codec.
     */
    public static final StreamCodec<ByteBuf, RequestMusicPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public RequestMusicPacket decode(ByteBuf buf) {
            // The UUID comes before the name, as in encode, and both sides must keep this order.
            UUID battleId = UUID_CODEC.decode(buf);
            String fileName = ByteBufCodecs.STRING_UTF8.decode(buf);
            return new RequestMusicPacket(battleId, fileName);
        }

        @Override
        public void encode(ByteBuf buf, RequestMusicPacket packet) {
            UUID_CODEC.encode(buf, packet.battleId());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.fileName());
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
