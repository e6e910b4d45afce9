// Stand-in for FML's FMLEnvironment (host stub for building and testing the mod; not the real library).
package net.neoforged.fml.loading;

public class FMLEnvironment {
    /** False as in a development run; the host may change it. */
    public static boolean production = false;
}
