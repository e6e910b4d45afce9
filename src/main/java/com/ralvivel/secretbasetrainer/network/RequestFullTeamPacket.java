/*
 * Asks for the full team of the entity with the given id, and the payload is that id alone.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto per la richiesta del team completo
public record RequestFullTeamPacket(int entityId) implements CustomPacketPayload {
    public static final Type<RequestFullTeamPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "request_full_team")
    );

    /**
     * Uses ByteBufCodecs.INT, a fixed four-byte big-endian int, unlike the VarInt of the remove
     * and rewards packets. Every id therefore costs four bytes, including negatives.
     */
    public static final StreamCodec<ByteBuf, RequestFullTeamPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            RequestFullTeamPacket::entityId,
            RequestFullTeamPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
