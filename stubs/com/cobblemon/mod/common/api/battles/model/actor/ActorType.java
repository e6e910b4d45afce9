// Stand-in for Cobblemon's ActorType (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    PLAYER, WILD, NPC
}
