package com.ralvivel.secretbasetrainer.dialogue;

/**
 * An answer to a dialogue line. The command runs as the player when chosen. jumpToLine is 0 to
 * end the dialogue, a one-based line number to go to that line, or negative for the next line.
 */
public record CloneDialogueOption(String text, String command, boolean startBattleOnSelect, int jumpToLine) {
}
