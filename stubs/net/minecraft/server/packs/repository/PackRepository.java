// Stand-in for Minecraft's PackRepository (host stub for building and testing the mod; not the real library).
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Packs found by the sources on reload (by id), and the selected ids in order; required packs are always selected. */
public class PackRepository {
    private final Set<RepositorySource> sources = new LinkedHashSet<>();
    private Map<String, Pack> available = Map.of();
    private final List<String> selected = new ArrayList<>();

    /** NeoForge's addition: one more source, scanned on the next reload. */
    public synchronized void addPackFinder(RepositorySource source) {
        sources.add(source);
    }

    public synchronized void reload() {
        Map<String, Pack> found = new TreeMap<>();
        // Plain loops: a lambda taking a RepositorySource would look like a second addPackFinder to reflection.
        for (RepositorySource source : sources) {
            source.loadPacks(pack -> found.put(pack.getId(), pack));
        }
        available = found;
        selected.retainAll(found.keySet());
        for (Pack pack : found.values()) {
            if (pack.isRequired() && !selected.contains(pack.getId())) {
                selected.add(pack.getId());
            }
        }
    }

    public boolean isAvailable(String id) { return available.containsKey(id); }

    public Pack getPack(String id) { return available.get(id); }

    public Collection<String> getSelectedIds() { return List.copyOf(selected); }

    public synchronized boolean addPack(String id) {
        if (!available.containsKey(id) || selected.contains(id)) {
            return false;
        }
        selected.add(id);
        return true;
    }
}
