/*
 * Connects the mod's networking calls to NeoForge. Sends go straight to PacketDistributor, and
 * receivers are registered on a PayloadRegistrar kept in a static field. setRegistrar must run
 * before either register method, since both use that field without a null check. Each incoming
 * payload is wrapped in a small context object and passed to the caller's consumer through
 * enqueueWork rather than on the network thread.
 */
package com.ralvivel.secretbasetrainer.platform;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class NetworkHelperImpl {

    /**
     * Shared by every register call; it stays null until setRegistrar is called.
     */
    private static PayloadRegistrar registrar;

    public static void setRegistrar(PayloadRegistrar registrar) {
        NetworkHelperImpl.registrar = registrar;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static <T extends CustomPacketPayload> void registerServerReceiver(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            Consumer<NetworkHelper.ServerPayloadContext<T>> handler) {

        registrar.playToServer(
                type,
                codec,
                (payload, context) -> {
                    // enqueueWork moves the handler off the network thread onto the main game
                    // thread, so the handler may touch world state.
                    context.enqueueWork(() -> handler.accept(new NetworkHelper.ServerPayloadContext<T>() {
                        @Override public T payload() { return payload; }
                        // The cast relies on server-bound payloads arriving with a ServerPlayer as
                        // the sender.
                        @Override public ServerPlayer player() { return (ServerPlayer) context.player(); }
                    }));
                }
        );
    }

    public static <T extends CustomPacketPayload> void registerClientReceiver(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            Consumer<NetworkHelper.ClientPayloadContext<T>> handler) {

        registrar.playToClient(
                type,
                codec,
                (payload, context) -> {
                    context.enqueueWork(() -> handler.accept(new NetworkHelper.ClientPayloadContext<T>() {
                        @Override public T payload() { return payload; }
                    }));
                }
        );
    }
}
