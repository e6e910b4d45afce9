/*
 * Asks the receiver to open the rewards screen for one entity, whose id is the packet's only
 * field.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto di apertura schermo ricompense
public record OpenRewardsPacket(int entityId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenRewardsPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "open_rewards")
    );

    public static final StreamCodec<ByteBuf, OpenRewardsPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public OpenRewardsPacket decode(ByteBuf buf) {
            // The id is a VarInt, not a fixed int, so ids under 128 take one byte while negatives
            // take five. Encode uses the same codec, so the two stay in step.
            int entityId = ByteBufCodecs.VAR_INT.decode(buf);
            return new OpenRewardsPacket(entityId);
        }

        @Override
        public void encode(ByteBuf buf, OpenRewardsPacket packet) {
            ByteBufCodecs.VAR_INT.encode(buf, packet.entityId());
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
