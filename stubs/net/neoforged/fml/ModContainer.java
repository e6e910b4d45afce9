// Stand-in for FML's ModContainer (host stub for building and testing the mod; not the real library).
package net.neoforged.fml;

/** A loaded mod; nothing of it is read by the mod. */
public class ModContainer {
}
