/*
 * Checks the JSON round trip and sanitizing of clone dialogue, made of entries that each hold
 * text, a list of options and a flag. Options carry text, a command, a flag and a line to jump to.
 * Sanitizing removes blank entries and options, caps counts and lengths, fills null command and
 * option lists with empty values, and renumbers jumps so they still point at the same lines.
 */
package com.ralvivel.secretbasetrainer.dialogue;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CloneDialogueUtilsTest {

    @Test
    void jsonRoundTripAndBadInput() {
        List<CloneDialogueEntry> entries = List.of(
                new CloneDialogueEntry("Hello", List.of(new CloneDialogueOption("Fight", "say go", true, 0)), true),
                new CloneDialogueEntry("Bye", List.of(), false));

        // Converting to JSON and back gives equal records.
        assertEquals(entries, CloneDialogueUtils.fromJson(CloneDialogueUtils.toJson(entries)));
        assertEquals("[]", CloneDialogueUtils.toJson(List.of()));
        assertEquals(List.of(), CloneDialogueUtils.fromJson("[]"));
        // Malformed JSON and null both give an empty list instead of failing.
        assertEquals(List.of(), CloneDialogueUtils.fromJson("{not json"));
        assertEquals(List.of(), CloneDialogueUtils.fromJson(null));
    }

    @Test
    void sanitizeDropsBlankOptionsAndKeepsJumpsOnTheSameLines() {
        // The blank option and the null are dropped. The null command becomes "". D is cut because
        // at most three options survive, leaving Next, B and C.
        List<CloneDialogueOption> options = Arrays.asList(new CloneDialogueOption(" ", "say x", false, 0), null,
                new CloneDialogueOption("Next", null, false, 3), new CloneDialogueOption("B", "", false, -1),
                new CloneDialogueOption("C", "", false, 0), new CloneDialogueOption("D", "", false, 0));
        // The 300-character text is cut to 220. The empty line with no options is removed, and the
        // null option list becomes empty.
        List<CloneDialogueEntry> lines = new ArrayList<>(Arrays.asList(
                new CloneDialogueEntry("a".repeat(300), options, false), new CloneDialogueEntry("", List.of(), false),
                new CloneDialogueEntry("Third", null, true)));
        // Adds 20 lines, making 23 in all, or 22 once the blank line is gone; only the first 12
        // are kept.
        for (int i = 0; i < 20; i++) {
            lines.add(new CloneDialogueEntry("Line " + i, List.of(), false));
        }

        List<CloneDialogueEntry> clean = CloneDialogueUtils.sanitize(lines);

        assertEquals(12, clean.size());
        assertEquals(220, clean.get(0).text().length());
        assertEquals(List.of("Next", "B", "C"), clean.get(0).options().stream().map(CloneDialogueOption::text).toList());
        assertEquals("", clean.get(0).options().get(0).command());
        assertEquals(2, clean.get(0).options().get(0).jumpToLine(), "line 3 is line 2 once the blank line is gone");
        assertEquals("Third", clean.get(1).text());
        assertEquals(List.of(), clean.get(1).options());
    }
}
