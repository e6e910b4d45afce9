/*
 * Reports which option a player picked at one dialogue step of an entity. It is sent as three
 * fixed-width ints in the order entity id, step index and option index.
 */
package com.ralvivel.secretbasetrainer.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DialogueChoicePacket(int entityId, int stepIndex, int optionIndex) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DialogueChoicePacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "dialogue_choice"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DialogueChoicePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DialogueChoicePacket decode(RegistryFriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the three reads fill
            // entityId, stepIndex and optionIndex in the order encode wrote them. Each is a 4-byte
            // int, making 12 bytes in total.
            return new DialogueChoicePacket(buf.readInt(), buf.readInt(), buf.readInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, DialogueChoicePacket packet) {
            buf.writeInt(packet.entityId());
            buf.writeInt(packet.stepIndex());
            buf.writeInt(packet.optionIndex());
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
