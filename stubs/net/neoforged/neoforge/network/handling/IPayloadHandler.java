// Stand-in for NeoForge's IPayloadHandler (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
