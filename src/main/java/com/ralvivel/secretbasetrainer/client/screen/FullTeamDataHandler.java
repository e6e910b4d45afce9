/*
 * Finishes a team save in two steps: setPendingSave keeps a name and summaries, and a later
 * handleFullTeamData call saves them together with the full JSON data. handleFullTeamData does its
 * work on the client thread through execute, saves through SavedTeamsManager, shows an action-bar
 * message and clears the pending state, so each arrival completes at most one save. Data that
 * arrives with nothing pending is dropped.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.client.SavedTeamsManager;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Handler client-side para receber dados completos dos Pokemon
 */
@Environment(EnvType.CLIENT)
public class FullTeamDataHandler {
    
    // Estado temporário para save pendente
    private static String pendingSaveName = null;
    private static List<TeamInfoPacket.PokemonSummary> pendingSummaries = null;
    
    /**
     * Define um save pendente aguardando dados completos.
     */
    public static void setPendingSave(String name, List<TeamInfoPacket.PokemonSummary> summaries) {
        // Only one save can be pending, so a second call before the data arrives replaces the
        // first.
        pendingSaveName = name;
        pendingSummaries = summaries;
    }
    
    /**
     * Handle callback quando FullTeamDataPacket é recebido.
     */
    public static void handleFullTeamData(int entityId, String cloneName, List<String> pokemonJsonList) {
        Minecraft mc = Minecraft.getInstance();
        // The pending fields are read and cleared inside the task queued on the client thread.
        mc.execute(() -> {
            if (pendingSaveName != null && pendingSummaries != null) {
                // Salva com dados completos
                SavedTeamsManager.saveTeamWithFullData(pendingSaveName, pendingSummaries, pokemonJsonList);
                
                // Notifica player
                if (mc.player != null) {
                    // The true flag shows the message on the action bar instead of in chat.
                    mc.player.displayClientMessage(
                        Component.literal(
                            "§aSaved team: " + pendingSaveName + " (full data)"),
                        true
                    );
                }
                
                // Limpa estado
                pendingSaveName = null;
                // After clearing, later data packets do nothing until setPendingSave is called
                // again.
                pendingSummaries = null;
            }
        });
    }
}
