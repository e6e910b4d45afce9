// Stand-in for NeoForge's payload registry (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** What PayloadRegistrar recorded, keyed by payload type id. */
public final class NetworkRegistry {
    public record Entry(boolean toServer, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
    }

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static void add(CustomPacketPayload.Type<?> type, Entry entry) {
        if (ENTRIES.putIfAbsent(type.id().toString(), entry) != null) {
            throw new IllegalStateException("Payload type " + type.id() + " is registered twice");
        }
    }

    /** The entry of a type id, or null. */
    public static Entry get(String typeId) {
        return ENTRIES.get(typeId);
    }

    /** Test helper: forget all registrations. */
    public static void clear() {
        ENTRIES.clear();
    }
}
