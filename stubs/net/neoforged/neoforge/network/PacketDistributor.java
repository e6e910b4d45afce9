// Stand-in for NeoForge's PacketDistributor (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends cross the registered codec and run the registered handler in this process (client handlers: local player only). */
public final class PacketDistributor {
    private static volatile ServerPlayer localPlayer;

    private PacketDistributor() {
    }

    /** Host setter: the server player behind the local client, i.e. the sender of sendToServer. */
    public static void setLocalPlayer(ServerPlayer player) {
        localPlayer = player;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = localPlayer;
        if (sender == null) {
            throw new IllegalStateException("sendToServer without a local player (PacketDistributor.setLocalPlayer)");
        }
        deliver(payload, true, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(payload, false, player);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toServer, ServerPlayer player) {
        String id = payload.type().id().toString();
        NetworkRegistry.Entry entry = NetworkRegistry.get(id);
        if (entry == null || entry.toServer() != toServer) {
            throw new IllegalStateException("Payload " + id + " is not registered " + (toServer ? "to server" : "to client"));
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        codec.encode(buf, payload);
        CustomPacketPayload decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new DecoderException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        if (!toServer && player != localPlayer) {
            return; // the one client in this process is the local player's; other players' clients are not simulated
        }
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        };
        ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(decoded, context);
    }
}
