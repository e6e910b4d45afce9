// Stand-in for FML's IModBusEvent marker (host stub for building and testing the mod; not the real library).
package net.neoforged.fml.event;

/** Events posted on the mod bus implement this; the host builds the mod bus with markerType(IModBusEvent.class). */
public interface IModBusEvent {
}
