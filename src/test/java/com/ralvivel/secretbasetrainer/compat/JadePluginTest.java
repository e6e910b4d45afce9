/*
 * Checks the Jade tooltip provider that the plugin registers for battle clones. The provider is
 * taken from registerClient, then asked for lines through a stub accessor and an empty plugin
 * config. Each line is compared as plain text with its § colour codes.
 */
package com.ralvivel.secretbasetrainer.compat;

import static com.ralvivel.secretbasetrainer.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.config.IPluginConfig;

class JadePluginTest {

    @Test
    void tooltipSaysNotConfiguredOrShowsTheClonesSetup() {
        Map<Class<?>, IEntityComponentProvider> providers = new HashMap<>();
        // Collects each registered provider by the entity class it serves, so the clone's provider
        // can be looked up.
        new JadePlugin().registerClient((provider, type) -> providers.put(type, provider));
        IEntityComponentProvider provider = providers.get(BattleCloneEntity.class);
        ServerPlayer owner = withParty(join("JadeOwner", false), pokemon("pikachu", 20));
        BattleCloneEntity clone = placeClone(owner);

        // A clone placed but never saved shows only the "Not configured" line.
        assertEquals(List.of("§7Not configured"), tooltip(provider, clone));
        // Another entity type gets no lines from this provider.
        assertEquals(List.of(), tooltip(provider, owner));

        save(owner, clone, s -> {
            s.format = BattleFormat.GEN_9_DOUBLES;
            s.ai = "Hard";
            s.levelCap = true;
            s.cap = 30;
            s.teamSize = true;
            s.teamLimit = 3;
            s.monotype = true;
            s.noHeld = true;
            s.cooldown = 5;
        });
        // Each saved setting maps to one line in this order. Doubles shows as "Doubles", a level
        // cap of 30 shows as "30", and the monotype and no-held-item flags are joined under
        // Restrictions. Custom rules, a new clone's 0W/0L record and the cooldown in minutes
        // follow.
        assertEquals(List.of("§7Format: §fDoubles", "§7Rules: §fCustom Rules", "§7AI: §cHard", "§7Level Cap: §f30",
                "§7Team Size: §f3", "§7Restrictions: §cMonotype No Items", "§7Record: §a0W §7/ §c0L", "§7Cooldown: §f5 min"),
                tooltip(provider, clone));
    }

    private static List<String> tooltip(IEntityComponentProvider provider, Entity entity) {
        List<String> lines = new ArrayList<>();
        // Each appended component is kept as a string; the accessor supplies only the entity, and
        // the anonymous config relies on its default methods.
        provider.appendTooltip(c -> lines.add(c.getString()), () -> entity, new IPluginConfig() {});
        return lines;
    }
}
