/*
 * Pairs an entity id with a skin name, written as a VarInt followed by a length-prefixed UTF-8
 * string and read back in the same order.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Selected skin name for a trainer entity. */
public record UpdateSkinPacket(int entityId, String selectedSkin) implements CustomPacketPayload {

    public static final Type<UpdateSkinPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "update_skin"));

    public static final StreamCodec<ByteBuf, UpdateSkinPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdateSkinPacket decode(ByteBuf buf) {
            int entityId = ByteBufCodecs.VAR_INT.decode(buf);
            // The string's length prefix is read before its bytes, so an empty name decodes as a
            // zero-length string after reading just the one-byte prefix.
            String selectedSkin = ByteBufCodecs.STRING_UTF8.decode(buf);
            return new UpdateSkinPacket(entityId, selectedSkin);
        }

        @Override
        public void encode(ByteBuf buf, UpdateSkinPacket packet) {
            ByteBufCodecs.VAR_INT.encode(buf, packet.entityId());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.selectedSkin());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
