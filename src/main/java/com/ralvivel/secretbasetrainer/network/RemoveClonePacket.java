/*
 * Tells the receiver to remove the clone entity with the given id, and that id is the whole
 * payload.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto di rimozione dell'entità clone
public record RemoveClonePacket(int entityId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RemoveClonePacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "remove_clone")
    );

    /**
     * Single-field composite codec: encode reads entityId() and writes it as a VarInt, and decode
     * reads a VarInt and passes it to the constructor.
     */
    public static final StreamCodec<ByteBuf, RemoveClonePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            RemoveClonePacket::entityId,
            RemoveClonePacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
