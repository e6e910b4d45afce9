// Stand-in for NeoForge's AddReloadListenerEvent (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** The listeners added, for the host to keep and run on /reload. */
    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(listeners);
    }
}
