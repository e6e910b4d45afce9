package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto per la richiesta della lista dei file audio disponibili
public record RequestMusicListPacket() implements CustomPacketPayload {

    /**
     * The payload is empty, so the channel id alone signals the request.
     */
    public static final CustomPacketPayload.Type<RequestMusicListPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "request_music_list")
    );

    // Pacchetto senza campi: il codec funziona da stub senza leggere nulla dal buffer
    public static final StreamCodec<ByteBuf, RequestMusicListPacket> STREAM_CODEC = new StreamCodec<>() {
        // Decode consumes no bytes and returns a new, field-less record. All instances compare
        // equal.
        @Override
        public RequestMusicListPacket decode(ByteBuf buf) {
            return new RequestMusicListPacket();
        }

        @Override
        public void encode(ByteBuf buf, RequestMusicListPacket packet) {
            // Pacchetto vuoto: nessun dato da scrivere
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
