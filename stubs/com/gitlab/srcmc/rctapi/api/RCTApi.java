// Stand-in for the RCT API entry point (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One instance per mod id; initInstance returns the existing one when called again. */
public class RCTApi {
    private static final Map<String, RCTApi> INSTANCES = new ConcurrentHashMap<>();
    private final BattleManager battleManager = new BattleManager();

    private RCTApi() {
    }

    public static RCTApi initInstance(String modId) {
        return INSTANCES.computeIfAbsent(modId, id -> new RCTApi());
    }

    public static RCTApi getInstance(String modId) {
        return INSTANCES.get(modId);
    }

    public BattleManager getBattleManager() {
        return battleManager;
    }
}
