// Stand-in for Cobblemon's PoseType (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.entity;

public enum PoseType {
    PROFILE
}
