/*
 * Carries an entity id, a clone name and a list of JSON strings for one team through a
 * hand-written codec. The encoder writes the id as a fixed four-byte int and the name as a
 * length-prefixed UTF-8 string. It then writes a four-byte count followed by each list string. The
 * decoder reads the same fields back in the same order, so the two methods must change together.
 */
package com.ralvivel.secretbasetrainer.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto con i dati completi del team (stream codec personalizzato per liste di stringhe)
public record FullTeamDataPacket(int entityId, String cloneName, List<String> pokemonJsonList)
        implements CustomPacketPayload {

    /**
     * Namespaced id returned by type(). The networking layer pairs it with STREAM_CODEC to route
     * incoming bytes to this record.
     */
    public static final CustomPacketPayload.Type<FullTeamDataPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "full_team_data"));

    // Codec manuale per liste di stringhe: intero con la dimensione seguito dalle stringhe
    public static final StreamCodec<RegistryFriendlyByteBuf, FullTeamDataPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public FullTeamDataPacket decode(RegistryFriendlyByteBuf buf) {
                    int entityId = buf.readInt();
                    String cloneName = ByteBufCodecs.STRING_UTF8.decode(buf);
                    // The count is a raw int. A count of 3 reads exactly three strings after it,
                    // while zero or a negative value runs the loop zero times and gives an empty
                    // list.
                    int size = buf.readInt();
                    List<String> jsonList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        jsonList.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                    }
                    return new FullTeamDataPacket(entityId, cloneName, jsonList);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, FullTeamDataPacket packet) {
                    buf.writeInt(packet.entityId);
                    ByteBufCodecs.STRING_UTF8.encode(buf, packet.cloneName);
                    // The size goes before the strings so the decoder knows how many to read.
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
