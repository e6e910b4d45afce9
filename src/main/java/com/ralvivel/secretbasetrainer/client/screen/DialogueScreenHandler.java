package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;

import net.minecraft.client.Minecraft;

/** Client entrypoint para aplicar o pacote de dialogo da battle clone. */
public final class DialogueScreenHandler {
    private DialogueScreenHandler() {
    }

    /**
     * Replaces whatever screen is open with the dialogue screen built from the packet.
     */
    public static void openDialogue(OpenDialoguePacket packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }
        mc.setScreen(new BattleCloneDialogueRuntimeScreen(packet));
    }
}
