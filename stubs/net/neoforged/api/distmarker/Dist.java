// Stand-in for NeoForge's Dist (host stub for building and testing the mod; not the real library).
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
