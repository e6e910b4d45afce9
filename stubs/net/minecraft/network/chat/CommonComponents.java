// Stand-in for Minecraft's CommonComponents (host stub for building and testing the mod; not the real library).
package net.minecraft.network.chat;

public final class CommonComponents {
    /** The vanilla "gui.done" text as an en_us player reads it (the host has no vanilla lang file). */
    public static final Component GUI_DONE = Component.literal("Done");

    private CommonComponents() {
    }
}
