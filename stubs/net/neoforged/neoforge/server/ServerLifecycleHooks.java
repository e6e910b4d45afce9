// Stand-in for NeoForge's ServerLifecycleHooks (host stub for building and testing the mod; not the real library).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host setter (null when the server is gone). */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
