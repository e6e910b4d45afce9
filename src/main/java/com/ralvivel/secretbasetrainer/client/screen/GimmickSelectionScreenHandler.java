/*
 * Matches a pending request, registered by prepare with a config screen and an entity id, against
 * team info for that same entity. On a match it opens the gimmick config screen with the team and
 * the parent's Tera and Dynamax slot settings. handleTeamInfo returns false only when no matching
 * request is pending. Otherwise it uses up the request, but opens the screen only if the parent is
 * still showing.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.network.TeamInfoPacket;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

@Environment(EnvType.CLIENT)
public final class GimmickSelectionScreenHandler {
  private static BattleCloneConfigScreen pendingParent;
  private static int pendingEntityId = -1;

  private GimmickSelectionScreenHandler() {}

  public static void prepare(BattleCloneConfigScreen parent, int entityId) {
    pendingParent = parent;
    pendingEntityId = entityId;
  }

  /**
   * True means the team info was claimed by a pending request, even when no screen ends up
   * opening.
   */
  public static boolean handleTeamInfo(int entityId, List<TeamInfoPacket.PokemonSummary> team) {
    if (pendingParent == null || pendingEntityId != entityId) {
      return false;
    }
    Minecraft minecraft = Minecraft.getInstance();
    BattleCloneConfigScreen parent = pendingParent;
    // The request is cleared before the checks below, so it is used up even if no screen opens.
    clear();
    if (minecraft == null) {
      return true;
    }
    // Skips opening when the user has moved away from the config screen since prepare.
    if (minecraft.screen != parent) {
      return true;
    }
    // setScreen is queued on the client thread through execute.
    minecraft.execute(() -> minecraft.setScreen(new BattleCloneGimmickConfigScreen(
        parent,
        team,
        parent.getAllowedTeraSlots(),
        parent.getAllowedDynamaxSlots(),
        parent.isTeraSlotRestrictionEnabled(),
        parent.isDynamaxSlotRestrictionEnabled())));
    return true;
  }

  private static void clear() {
    pendingParent = null;
    pendingEntityId = -1;
  }
}
