/*
 * Sends an entity id and a list of JSON strings describing a team composition. The codec writes a
 * four-byte id, a four-byte count and then each string as length-prefixed UTF-8, and decode reads
 * them back in exactly that order. It is FullTeamDataPacket's layout without the clone name.
 */
package com.ralvivel.secretbasetrainer.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto per il caricamento della composizione del team (stream codec personalizzato per liste di stringhe)
public record LoadTeamPacket(int entityId, List<String> pokemonJsonList) implements CustomPacketPayload {

    public static final Type<LoadTeamPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "load_team")
    );

    // Codec manuale per liste di stringhe: intero con la dimensione seguito dalle stringhe
    public static final StreamCodec<RegistryFriendlyByteBuf, LoadTeamPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public LoadTeamPacket decode(RegistryFriendlyByteBuf buf) {
                    int entityId = buf.readInt();
                    // This count is read right after the id. A value of 2 means the next two
                    // length-prefixed strings belong to the list, and zero or a negative value
                    // yields an empty list.
                    int size = buf.readInt();
                    List<String> jsonList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        jsonList.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                    }
                    return new LoadTeamPacket(entityId, jsonList);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, LoadTeamPacket packet) {
                    // Field order here must mirror decode: id, then count, then strings.
                    buf.writeInt(packet.entityId);
                    buf.writeInt(packet.pokemonJsonList.size());
                    for (String json : packet.pokemonJsonList) {
                        ByteBufCodecs.STRING_UTF8.encode(buf, json);
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
