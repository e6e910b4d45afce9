package com.ralvivel.secretbasetrainer.platform;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.function.Consumer;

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
        // Architectury's @ExpectPlatform replaces this body with a call to the matching platform
        // implementation, so reaching this throw means that replacement did not happen.
        throw new AssertionError();
    }

    /**
     * Sends a payload to a specific client from the server.
     *
     * @param player The player to send to.
     * @param payload The custom payload to send.
     */
    @ExpectPlatform
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        throw new AssertionError();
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
     * @param handler The handler.
     */
    @ExpectPlatform
    public static <T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type, Consumer<ServerPayloadContext<T>> handler) {
        // As with the send methods, this throw runs only if no platform implementation was
        // substituted.
        throw new AssertionError();
    }

    /**
     * Registers a packet type to be received on the client.
     *
     * @param type The packet type.
     * @param handler The handler.
     */
    @ExpectPlatform
    public static <T extends CustomPacketPayload> void registerClientReceiver(CustomPacketPayload.Type<T> type, Consumer<ClientPayloadContext<T>> handler) {
        throw new AssertionError();
    }
}
