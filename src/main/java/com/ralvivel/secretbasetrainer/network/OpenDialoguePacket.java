/*
 * Carries one step of a guided dialogue: the entity id, clone name, current step index, total
 * steps and line text. It also carries the option texts and a parallel list of species ids for
 * those options. The codec writes ints as fixed four bytes and strings as length-prefixed UTF-8,
 * with each list preceded by its own count, and decode reads every field in the same order. The
 * two lists are counted separately, so nothing in the codec forces them to have the same length.
 */
package com.ralvivel.secretbasetrainer.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto per l'apertura del dialogo guidato (testo della fase, opzioni e speciesId associati alle opzioni)
public record OpenDialoguePacket(
        int entityId,
        String cloneName,
        int stepIndex,
        int totalSteps,
        String lineText,
        List<String> optionTexts,
        List<String> optionPokemonSpeciesIds
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenDialoguePacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "open_dialogue")
    );

    // Codec manuale per liste di opzioni dinamiche
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDialoguePacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public OpenDialoguePacket decode(RegistryFriendlyByteBuf buf) {
                    int entityId = buf.readInt();
                    String cloneName = ByteBufCodecs.STRING_UTF8.decode(buf);
                    int stepIndex = buf.readInt();
                    int totalSteps = buf.readInt();
                    String lineText = ByteBufCodecs.STRING_UTF8.decode(buf);
                    // This is a four-byte option count. Zero or a negative value leaves the
                    // options empty, and the reader moves straight on to the species count.
                    int optionCount = buf.readInt();
                    List<String> optionTexts = new ArrayList<>();
                    for (int i = 0; i < optionCount; i++) {
                        optionTexts.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                    }
                    // The species count is read only after all option strings are consumed, since
                    // it sits behind them in the stream.
                    int optionSpeciesCount = buf.readInt();
                    List<String> optionPokemonSpeciesIds = new ArrayList<>();
                    for (int i = 0; i < optionSpeciesCount; i++) {
                        optionPokemonSpeciesIds.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                    }
                    return new OpenDialoguePacket(entityId, cloneName, stepIndex, totalSteps,
                            lineText, optionTexts, optionPokemonSpeciesIds);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, OpenDialoguePacket packet) {
                    buf.writeInt(packet.entityId());
                    ByteBufCodecs.STRING_UTF8.encode(buf, packet.cloneName());
                    buf.writeInt(packet.stepIndex());
                    buf.writeInt(packet.totalSteps());
                    ByteBufCodecs.STRING_UTF8.encode(buf, packet.lineText());
                    buf.writeInt(packet.optionTexts().size());
                    for (String option : packet.optionTexts()) {
                        ByteBufCodecs.STRING_UTF8.encode(buf, option);
                    }
                    buf.writeInt(packet.optionPokemonSpeciesIds().size());
                    for (String speciesId : packet.optionPokemonSpeciesIds()) {
                        // A null species id is written as an empty string, so after a round trip
                        // the receiver sees "" where the sender had null. Code reading the list
                        // must treat an empty id as no species.
                        ByteBufCodecs.STRING_UTF8.encode(buf, speciesId == null ? "" : speciesId);
                    }
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
