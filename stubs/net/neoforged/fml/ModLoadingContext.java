// Stand-in for FML's ModLoadingContext (host stub for building and testing the mod; not the real library).
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<? extends T> extension) {
        extensions.put(point, extension);
    }

    /** Host/test side: the registered extension, or null. */
    public <T> T getExtensionPoint(Class<T> point) {
        Supplier<?> s = extensions.get(point);
        return s == null ? null : point.cast(s.get());
    }
}
