/*
 * Checks the clone-link string helpers: how ids are normalized, how the required-defeat list is
 * filtered, and how the lock message is filled in and capped.
 */
package com.ralvivel.secretbasetrainer.progression;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CloneLinkUtilsTest {

    @Test
    void normalizesLinkIds() {
        assertEquals("gym_1", CloneLinkUtils.normalizeLinkId("  Gym_1 "));
        assertEquals("", CloneLinkUtils.normalizeLinkId("gym 1"));
        assertEquals("", CloneLinkUtils.normalizeLinkId(null));
        assertEquals("", CloneLinkUtils.normalizeLinkId("x".repeat(65)));
        // From GYM_1, blank, null, gym_1, "bad id", own and gym_2, with "Own" as the clone's own
        // id, only gym_1 and gym_2 remain, in first-seen order.
        assertEquals(List.of("gym_1", "gym_2"),
                CloneLinkUtils.normalizeRequiredDefeatIds(Arrays.asList("GYM_1", "", null, "gym_1", "bad id", "own", "gym_2"), "Own"));
    }

    @Test
    void appliesTheLockMessageTemplate() {
        // The newline becomes a space, the outer spaces go, and the missing ids are joined with a
        // comma and a space.
        assertEquals("Beat gym_1, gym_2 before Brock",
                CloneLinkUtils.applyLockMessageTemplate(" Beat %missing%\nbefore %clone% ", "Brock", List.of("gym_1", "gym_2")));
        assertEquals("", CloneLinkUtils.applyLockMessageTemplate("  ", "Brock", List.of("gym_1")));
        assertEquals(256, CloneLinkUtils.sanitizeLockMessage("m".repeat(300)).length());
    }
}
