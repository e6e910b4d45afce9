/*
 * Carries an entity id, a skin name and a raw byte array. Encode writes the id, the name, the
 * array length as a VarInt and then the bytes. Decode reads the same fields and checks the length
 * before it allocates the array.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Raw skin bytes for a custom trainer skin, written length-prefixed. */
public record UploadSkinPacket(int entityId, String skinName, byte[] skinData) implements CustomPacketPayload {

    public static final int MAX_SKIN_SIZE = 16384; // 16 KB
    public static final Type<UploadSkinPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "upload_skin"));

    public static final StreamCodec<ByteBuf, UploadSkinPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UploadSkinPacket decode(ByteBuf buf) {
            int entityId = ByteBufCodecs.VAR_INT.decode(buf);
            String skinName = ByteBufCodecs.STRING_UTF8.decode(buf);
            int length = ByteBufCodecs.VAR_INT.decode(buf);
            // Before any allocation, this rejects negative lengths, lengths over MAX_SKIN_SIZE and
            // lengths larger than the bytes left in the buffer; a declared length of 20000 throws
            // here even if those bytes are present.
            if (length < 0 || length > MAX_SKIN_SIZE || length > buf.readableBytes()) {
                throw new DecoderException("Invalid skin data length: " + length);
            }
            byte[] data = new byte[length];
            buf.readBytes(data);
            return new UploadSkinPacket(entityId, skinName, data);
        }

        @Override
        public void encode(ByteBuf buf, UploadSkinPacket packet) {
            ByteBufCodecs.VAR_INT.encode(buf, packet.entityId());
            ByteBufCodecs.STRING_UTF8.encode(buf, packet.skinName());
            // Encode does no size check, so skinData longer than MAX_SKIN_SIZE is written but then
            // fails the length check in decode.
            ByteBufCodecs.VAR_INT.encode(buf, packet.skinData().length);
            buf.writeBytes(packet.skinData());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
