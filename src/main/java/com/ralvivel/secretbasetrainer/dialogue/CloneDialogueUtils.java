package com.ralvivel.secretbasetrainer.dialogue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvivel.secretbasetrainer.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleans dialogue lists and turns them into the JSON stored in NBT and synced to clients.
 */
public final class CloneDialogueUtils {

    // Same limits as the dialogue editor
    private static final int MAX_LINES = 12;
    private static final int MAX_OPTIONS = 3;
    private static final int MAX_LINE_LENGTH = 220;
    private static final int MAX_OPTION_LENGTH = 90;
    private static final int MAX_COMMAND_LENGTH = 220;

    private static final Gson GSON = new Gson();
    private static final TypeToken<List<CloneDialogueEntry>> ENTRY_LIST = new TypeToken<>() { };

    private CloneDialogueUtils() {
    }

    /**
     * Returns a new list with no nulls and texts trimmed and cut to the editor's limits. Options
     * with a blank text are dropped, so option indexes match the answers the player is shown.
     * Lines with neither text nor options are dropped (the editor saves one blank line to mean
     * "no dialogue"); jumps to a dropped line go to the next kept line, and jumps past the end
     * end the dialogue.
     */
    public static List<CloneDialogueEntry> sanitize(List<CloneDialogueEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return new ArrayList<>();
        }

        List<CloneDialogueEntry> cleaned = new ArrayList<>();
        // newIndex[i] is the position of original line i in the kept list, or -1 if dropped.
        int[] newIndex = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            newIndex[i] = -1;
            CloneDialogueEntry entry = entries.get(i);
            if (entry == null || cleaned.size() >= MAX_LINES) {
                continue;
            }
            String text = clean(entry.text(), MAX_LINE_LENGTH);
            List<CloneDialogueOption> options = new ArrayList<>();
            if (entry.options() != null) {
                for (CloneDialogueOption option : entry.options()) {
                    if (option == null || options.size() >= MAX_OPTIONS) {
                        continue;
                    }
                    String optionText = clean(option.text(), MAX_OPTION_LENGTH);
                    if (optionText.isEmpty()) {
                        continue;
                    }
                    options.add(new CloneDialogueOption(optionText, clean(option.command(), MAX_COMMAND_LENGTH),
                            option.startBattleOnSelect(), option.jumpToLine()));
                }
            }
            if (text.isEmpty() && options.isEmpty()) {
                continue;
            }
            newIndex[i] = cleaned.size();
            cleaned.add(new CloneDialogueEntry(text, options, entry.oncePerPlayer()));
        }

        List<CloneDialogueEntry> result = new ArrayList<>(cleaned.size());
        for (CloneDialogueEntry entry : cleaned) {
            List<CloneDialogueOption> options = new ArrayList<>(entry.options().size());
            for (CloneDialogueOption option : entry.options()) {
                options.add(new CloneDialogueOption(option.text(), option.command(), option.startBattleOnSelect(),
                        remapJump(option.jumpToLine(), newIndex)));
            }
            result.add(new CloneDialogueEntry(entry.text(), List.copyOf(options), entry.oncePerPlayer()));
        }
        return result;
    }

    private static int remapJump(int jump, int[] newIndex) {
        if (jump < 0) {
            return -1;
        }
        if (jump == 0 || jump > newIndex.length) {
            return 0;
        }
        for (int i = jump - 1; i < newIndex.length; i++) {
            if (newIndex[i] >= 0) {
                return newIndex[i] + 1;
            }
        }
        return 0;
    }

    private static String clean(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        return trimmed.length() > maxLength ? trimmed.substring(0, maxLength).trim() : trimmed;
    }

    /**
     * "[]" for a null or empty list.
     */
    public static String toJson(List<CloneDialogueEntry> entries) {
        return GSON.toJson(entries == null ? List.of() : entries);
    }

    /**
     * Never null. Null, blank or malformed JSON gives an empty list; the result is sanitized.
     */
    public static List<CloneDialogueEntry> fromJson(String json) {
        try {
            return sanitize(GSON.fromJson(json == null ? "" : json, ENTRY_LIST));
        } catch (RuntimeException e) {
            Constants.LOGGER.warn("Ignoring unreadable clone dialogue JSON: {}", e.getMessage());
            return new ArrayList<>();
        }
    }
}
