/*
 * Adds lines to the Jade look-at overlay for battle clone entities. registerClient binds one
 * shared provider to BattleCloneEntity, and for each clone being looked at, the provider reads the
 * clone's settings and appends one coloured line per option that is set, in a fixed order, ending
 * with the win/loss record and the cooldown.
 */
package com.ralvivel.secretbasetrainer.compat;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade plugin for displaying battle clone information in the HUD overlay.
 */
@WailaPlugin
public class JadePlugin implements IWailaPlugin {
    
    /**
     * Returned by getUid to identify the provider to Jade; changing the namespace or path makes it
     * a different identifier.
     */
    public static final ResourceLocation BATTLE_CLONE_UID = 
        ResourceLocation.fromNamespaceAndPath("cobblemon_secret_base_trainer", "battle_clone");
    
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Binds the single shared INSTANCE to the clone entity class, so Jade calls appendTooltip
        // for clone entities.
        registration.registerEntityComponent(
            BattleCloneComponentProvider.INSTANCE,
            BattleCloneEntity.class
        );
    }
    
    /**
     * Component provider that adds battle clone info to the Jade tooltip.
     */
    public static class BattleCloneComponentProvider implements IEntityComponentProvider {
        
        public static final BattleCloneComponentProvider INSTANCE = new BattleCloneComponentProvider();
        
        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // Guards the cast before any clone method is used; any other entity gets no lines.
            if (!(accessor.getEntity() instanceof BattleCloneEntity clone)) {
                return;
            }
            
            // An unconfigured clone shows only this gray line, with no format, rules, AI, record
            // or cooldown lines.
            if (!clone.isConfigured()) {
                tooltip.add(Component.literal("§7Not configured"));
                return;
            }
            
            // Battle format
            String format = clone.getBattleFormat();
            if (format != null && !format.isEmpty()) {
                // Known format ids get short names, so GEN_9_DOUBLES shows as Doubles; any other
                // id is shown as stored.
                String displayFormat = switch (format) {
                    case "GEN_9_SINGLES" -> "Singles";
                    case "GEN_9_DOUBLES" -> "Doubles";
                    case "GEN_9_TRIPLES" -> "Triples";
                    default -> format;
                };
                tooltip.add(Component.literal("§7Format: §f" + displayFormat));
            }
            
            // League or no rules
            String league = clone.getBattleFormatCustom();
            if (league != null && !league.isEmpty()) {
                tooltip.add(Component.literal("§7Rules: §f" + league));
            }
            
            // AI Difficulty
            String ai = clone.getAIDifficulty();
            if (ai != null && !ai.isEmpty()) {
                // The match ignores case, but the line shows the stored text, so HARD is shown as
                // HARD with the red code. Unknown levels are white, and the § prefixes are
                // Minecraft formatting codes.
                String aiColor = switch (ai.toLowerCase()) {
                    case "easy" -> "§a";
                    case "medium" -> "§e";
                    case "hard" -> "§c";
                    case "extreme" -> "§4";
                    default -> "§f";
                };
                tooltip.add(Component.literal("§7AI: " + aiColor + ai));
            }
            
            // Level limit if forced
            if (clone.isLevelLimitEnabled()) {
                tooltip.add(Component.literal("§7Level Cap: §f" + clone.getLevelLimit()));
            }
            
            // Team size if enabled
            if (clone.isTeamSizeEnabled()) {
                tooltip.add(Component.literal("§7Team Size: §f" + clone.getTeamSizeLimit()));
            }
            
            // Special restrictions - combine into one line
            StringBuilder restrictions = new StringBuilder();
            // Each flag appends its label plus a trailing space that trim removes below, so
            // Monotype plus No Bag gives "Monotype No Bag".
            if (clone.isMonotype()) restrictions.append("Monotype ");
            if (clone.isNoLegendary()) restrictions.append("No Legends ");
            if (clone.isNoBagItems()) restrictions.append("No Bag ");
            if (clone.isNoHeldItems()) restrictions.append("No Items ");
            
            // With no flag set the builder stays empty and the line is skipped.
            if (!restrictions.isEmpty()) {
                tooltip.add(Component.literal("§7Restrictions: §c" + restrictions.toString().trim()));
            }
            
            // Win/Loss record
            int wins = clone.getWins();
            int losses = clone.getLosses();
            // Always added for a configured clone, even when it reads 0W / 0L.
            tooltip.add(Component.literal("§7Record: §a" + wins + "W §7/ §c" + losses + "L"));
            
            // Cooldown if set
            int cooldown = clone.getBattleCooldownMinutes();
            // Zero or negative minutes hide the line.
            if (cooldown > 0) {
                tooltip.add(Component.literal("§7Cooldown: §f" + cooldown + " min"));
            }
        }
        
        @Override
        public ResourceLocation getUid() {
            return BATTLE_CLONE_UID;
        }
    }
}
