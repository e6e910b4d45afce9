// Stand-in for NeoForge's DeferredRegister (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.registries;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Queues named suppliers, then on RegisterEvent registers each and binds its holder.
 */
public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final Set<String> names = new HashSet<>();
    private boolean onBus;
    private boolean registered;

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    @SuppressWarnings("unchecked")
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        // Unlike NeoForge, which only stores the key, this stub resolves the registry now and
        // throws if absent.
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
        if (registry == null) {
            throw new IllegalArgumentException("No registry " + key.location());
        }
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        if (registered) {
            throw new IllegalStateException("Cannot register " + name + " after RegisterEvent");
        }
        if (!names.add(name)) {
            throw new IllegalArgumentException("Duplicate registration " + namespace + ":" + name);
        }
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        entries.put(holder, sup);
        return holder;
    }

    public void register(IEventBus bus) {
        if (onBus) {
            throw new IllegalStateException("DeferredRegister " + namespace + " is already on an event bus");
        }
        onBus = true;
        // Reacts to any RegisterEvent, unlike NeoForge, which fires it per registry and filters by
        // key.
        bus.addListener(RegisterEvent.class, e -> registerAll());
    }

    @SuppressWarnings("unchecked")
    private void registerAll() {
        registered = true;
        entries.forEach((holder, sup) -> {
            if (holder.isBound()) {
                return;
            }
            T value = Objects.requireNonNull(sup.get(), () -> "Supplier of " + holder.getId() + " returned null");
            Registry.register(registry, holder.getId(), value);
            ((DeferredHolder<T, T>) holder).bind(value);
        });
    }
}
