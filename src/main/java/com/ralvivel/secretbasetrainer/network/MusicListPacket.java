/*
 * Sends the list of available audio file names as a VarInt count followed by one UTF-8 string per
 * name. Encode turns a null list into an empty one, so the receiver then gets an empty list rather
 * than null.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto per la lista dei file audio disponibili
public record MusicListPacket(List<String> fileNames) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MusicListPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "music_list")
    );

    public static final StreamCodec<ByteBuf, MusicListPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public MusicListPacket decode(ByteBuf buf) {
            int size = ByteBufCodecs.VAR_INT.decode(buf);
            // The initial capacity is clamped to the readable byte count and to zero. A huge count
            // therefore allocates no large array, and a negative count does not make ArrayList
            // throw. With a size of 1000 and 40 readable bytes, the list starts at capacity 40.
            List<String> names = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
            for (int i = 0; i < size; i++) {
                names.add(ByteBufCodecs.STRING_UTF8.decode(buf));
            }
            return new MusicListPacket(names);
        }

        @Override
        public void encode(ByteBuf buf, MusicListPacket packet) {
            List<String> names = packet.fileNames() != null ? packet.fileNames() : List.of();
            ByteBufCodecs.VAR_INT.encode(buf, names.size());
            for (String name : names) {
                ByteBufCodecs.STRING_UTF8.encode(buf, name);
            }
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
