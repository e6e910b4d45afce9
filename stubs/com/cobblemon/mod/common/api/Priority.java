// Stand-in for Cobblemon's Priority (host stub for building and testing the mod; not the real library).
package com.cobblemon.mod.common.api;

/** Subscribers run from HIGHEST to LOWEST. */
public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
