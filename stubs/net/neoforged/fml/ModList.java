// Stand-in for FML's ModList (host stub for building and testing the mod; not the real library).
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host: mark a mod id as loaded. */
    public void add(String modId) {
        loaded.add(modId);
    }
}
