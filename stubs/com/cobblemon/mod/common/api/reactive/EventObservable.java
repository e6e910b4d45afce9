// Stand-in for Cobblemon's event observables (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private record Subscription<T>(Priority priority, Function1<T, Unit> handler) {
    }

    private final List<Subscription<T>> subscriptions = new ArrayList<>();

    public synchronized void subscribe(Priority priority, Function1<T, Unit> handler) {
        int i = 0;
        while (i < subscriptions.size() && subscriptions.get(i).priority().compareTo(priority) <= 0) {
            i++;
        }
        subscriptions.add(i, new Subscription<>(priority, handler));
    }

    /** Host side: runs every subscriber in priority order and returns the event. */
    public T post(T event) {
        List<Subscription<T>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(subscriptions);
        }
        for (Subscription<T> s : snapshot) {
            s.handler().invoke(event);
        }
        return event;
    }

    /** Host side: drops all subscribers (tests that construct the mod more than once). */
    public synchronized void clear() {
        subscriptions.clear();
    }
}
