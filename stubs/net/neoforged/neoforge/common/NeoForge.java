// Stand-in for NeoForge's NeoForge class (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    /** The game bus (real bus); mod-bus events are refused on it. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(c -> {
        if (IModBusEvent.class.isAssignableFrom(c)) {
            throw new IllegalArgumentException("Mod bus event " + c.getName() + " on the game bus");
        }
    }).build();
}
