// Stand-in for the RCT API TrainerBag (host stub for building and testing the mod; not the real library).
package com.gitlab.srcmc.rctapi.api.trainer;

/** An empty bag: the mod never puts items in it. */
public class TrainerBag {
}
