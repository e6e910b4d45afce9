// Stand-in for NeoForge's RegisterEvent (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted once by the host on the mod bus: every DeferredRegister on that bus registers its entries. */
public class RegisterEvent extends Event implements IModBusEvent {
}
