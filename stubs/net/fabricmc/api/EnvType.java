// Stand-in for Fabric's EnvType (host stub for building and testing the mod; not the real library).
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
