/*
 * Pairs an entity id with a flag that selects line-of-sight dialogue, encoded as a four-byte int
 * followed by a single boolean byte.
 */
package com.ralvivel.secretbasetrainer.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TestDialoguePacket(int entityId, boolean lineOfSightDialogue) implements CustomPacketPayload {
    public static final Type<TestDialoguePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "test_dialogue"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TestDialoguePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public TestDialoguePacket decode(RegistryFriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the int is read before the
            // boolean, matching the order in which encode writes them.
            return new TestDialoguePacket(buf.readInt(), buf.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, TestDialoguePacket packet) {
            buf.writeInt(packet.entityId());
            buf.writeBoolean(packet.lineOfSightDialogue());
        }
    };
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
