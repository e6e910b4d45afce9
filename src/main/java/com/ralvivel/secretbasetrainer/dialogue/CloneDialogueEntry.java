package com.ralvivel.secretbasetrainer.dialogue;

import java.util.List;

/**
 * One line a clone says, with up to three answers. A once-per-player line is shown to each
 * player only the first time.
 */
public record CloneDialogueEntry(String text, List<CloneDialogueOption> options, boolean oncePerPlayer) {
}
