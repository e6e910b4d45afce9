/*
 * Handles a received team listing for a clone entity: a pending gimmick selection flow gets first
 * claim on it, and otherwise the team is shown in a TeamViewScreen titled with the clone's name.
 * The screen is opened through mc.execute so it is set on the client thread.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

@Environment(EnvType.CLIENT)
public class TeamViewHandler {

    public static void handleTeamInfo(int entityId, List<TeamInfoPacket.PokemonSummary> team) {
        // Check if this is part of a gimmick selection flow
        if (GimmickSelectionScreenHandler.handleTeamInfo(entityId, team)) {
            return;
        }

        // Otherwise, open the standard team view
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // If the entity is not loaded or is not a clone, the title stays "Battle Clone"; a clone
        // with a null or empty custom name falls back to its owner's name.
        Entity entity = mc.level.getEntity(entityId);
        String cloneName = "Battle Clone";
        if (entity instanceof BattleCloneEntity clone) {
            String customName = clone.getCloneCustomName();
            if (customName != null && !customName.isEmpty()) {
                cloneName = customName;
            } else {
                cloneName = clone.getOwnerName();
            }
        }

        // Copied into an effectively final local so the lambda can capture it; mc.screen is read
        // when the task runs, and that screen becomes the parent.
        String finalCloneName = cloneName;
        mc.execute(() -> mc.setScreen(new TeamViewScreen(mc.screen, finalCloneName, team, entityId)));
    }
}
