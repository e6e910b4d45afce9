/*
 * Carries out NetworkHelper's calls on NeoForge, since NetworkHelper's static methods forward
 * here. Sends go to PacketDistributor, either to the server or to one player. Receivers are
 * registered on a static PayloadRegistrar, which must be supplied through setRegistrar before any
 * registerServerReceiver or registerClientReceiver call, or those calls fail on a null field.
 * Received payloads reach the caller's consumer wrapped in NetworkHelper's context interfaces.
 */
package com.ralvivel.secretbasetrainer.platform.neoforge;

import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class NetworkHelperImpl {

    private static PayloadRegistrar registrar;

    /**
     * A later call replaces the registrar used by all registrations that follow it.
     */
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
                    // The handler runs through enqueueWork on the main thread, not the network
                    // thread. The anonymous context captures the decoded payload and the sending
                    // context, and player() casts the sender to ServerPlayer.
                    context.enqueueWork(() -> handler.accept(new NetworkHelper.ServerPayloadContext<T>() {
                        @Override public T payload() { return payload; }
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
                    // The client-side context exposes only the payload, because this interface has
                    // no player accessor.
                    context.enqueueWork(() -> handler.accept(new NetworkHelper.ClientPayloadContext<T>() {
                        @Override public T payload() { return payload; }
                    }));
                }
        );
    }
}
