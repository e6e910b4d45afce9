/*
 * Requests the owner battle for one entity, identified by its id, with no other data in the
 * payload.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Pacchetto di richiesta della battaglia del proprietario per l'entità indicata
public record OwnerBattlePacket(int entityId) implements CustomPacketPayload {
    public static final Type<OwnerBattlePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "owner_battle")
    );

    /**
     * composite encodes the id through the entityId accessor and rebuilds the record through its
     * constructor. It uses VarInt, so small ids take a single byte.
     */
    public static final StreamCodec<ByteBuf, OwnerBattlePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            OwnerBattlePacket::entityId,
            OwnerBattlePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
