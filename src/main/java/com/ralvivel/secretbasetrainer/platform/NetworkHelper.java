package com.ralvivel.secretbasetrainer.platform;

import com.ralvivel.secretbasetrainer.platform.neoforge.NetworkHelperImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Platform helper for networking.
 */
public class NetworkHelper {
    /**
     * Sends a payload to the server from the client.
     *
     * @param payload The custom payload to send.
     */
    @ExpectPlatform
    public static void sendToServer(CustomPacketPayload payload) {
        // No build step rewrites @ExpectPlatform bodies here, so each one calls the NeoForge
        // implementation itself, as PlatformHelper does.
        NetworkHelperImpl.sendToServer(payload);
    }

    /**
     * Sends a payload to a specific client from the server.
     *
     * @param player The player to send to.
     * @param payload The custom payload to send.
     */
    @ExpectPlatform
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        NetworkHelperImpl.sendToClient(player, payload);
    }

    /**
     * Interface for server-side payload handling context.
     */
    public interface ServerPayloadContext<T extends CustomPacketPayload> {
        /**
         * Server handlers get the payload together with the player who sent it.
         */
        T payload();
        ServerPlayer player();
    }

    /**
     * Interface for client-side payload handling context.
     */
    public interface ClientPayloadContext<T extends CustomPacketPayload> {
        /**
         * Client handlers get only the payload, since there is no sending player on this side.
         */
        T payload();
    }

    /**
     * Registers a packet type to be received on the server.
     *
     * @param type The packet type.
     * @param codec The packet codec.
     * @param handler The handler.
     */
    @ExpectPlatform
    public static <T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, Consumer<ServerPayloadContext<T>> handler) {
        NetworkHelperImpl.registerServerReceiver(type, codec, handler);
    }

    /**
     * Registers a packet type to be received on the client.
     *
     * @param type The packet type.
     * @param codec The packet codec.
     * @param handler The handler.
     */
    @ExpectPlatform
    public static <T extends CustomPacketPayload> void registerClientReceiver(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, Consumer<ClientPayloadContext<T>> handler) {
        NetworkHelperImpl.registerClientReceiver(type, codec, handler);
    }
}
