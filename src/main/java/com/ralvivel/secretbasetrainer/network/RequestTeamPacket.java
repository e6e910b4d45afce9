/*
 * Requests the team of the entity with the given id, sending that id and nothing else.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto per la richiesta del team
public record RequestTeamPacket(int entityId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestTeamPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "request_team")
    );

    /**
     * Fixed four-byte int encoding, the same as RequestFullTeamPacket and the id field of
     * LoadTeamPacket. An id of 5 is therefore written as four bytes rather than one.
     */
    public static final StreamCodec<ByteBuf, RequestTeamPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            RequestTeamPacket::entityId,
            RequestTeamPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
