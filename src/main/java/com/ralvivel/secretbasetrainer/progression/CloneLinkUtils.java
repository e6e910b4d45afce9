package com.ralvivel.secretbasetrainer.progression;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Link ids tie clones into a progression: beating a clone grants its link id, and another clone
 * can require a set of ids before it accepts a challenge.
 */
public final class CloneLinkUtils {

    /**
     * Same length as the config screen's link id field. The characters are the ones a
     * /bclone progress command can take as a single word, lower-cased.
     */
    private static final int MAX_LINK_ID_LENGTH = 64;
    private static final Pattern VALID_LINK_ID = Pattern.compile("[a-z0-9_.-]+");
    private static final int MAX_LOCK_MESSAGE_LENGTH = 256;

    private CloneLinkUtils() {
    }

    /**
     * Trims and lower-cases. Returns "" for null, blank, too long or any other character than
     * a-z, 0-9, '_', '-' and '.'. For example " Gym_1 " gives "gym_1", and "gym 1" gives "".
     */
    public static String normalizeLinkId(String raw) {
        if (raw == null) {
            return "";
        }
        String id = raw.trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty() || id.length() > MAX_LINK_ID_LENGTH || !VALID_LINK_ID.matcher(id).matches()) {
            return "";
        }
        return id;
    }

    /**
     * Normalizes each id and keeps the first occurrence, in order. Invalid ids and the clone's own
     * id are dropped, since a clone cannot require a win over itself.
     */
    public static List<String> normalizeRequiredDefeatIds(List<String> rawIds, String ownLinkId) {
        if (rawIds == null || rawIds.isEmpty()) {
            return List.of();
        }
        String own = normalizeLinkId(ownLinkId);
        Set<String> ids = new LinkedHashSet<>();
        for (String raw : rawIds) {
            String id = normalizeLinkId(raw);
            if (!id.isEmpty() && !id.equals(own)) {
                ids.add(id);
            }
        }
        return List.copyOf(ids);
    }

    /**
     * Single line, no control characters, at most 256 characters (the config field's limit).
     */
    public static String sanitizeLockMessage(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(raw.length());
        raw.codePoints()
                .map(c -> Character.isISOControl(c) ? ' ' : c)
                .forEach(out::appendCodePoint);
        String message = out.toString().trim();
        return message.length() > MAX_LOCK_MESSAGE_LENGTH ? message.substring(0, MAX_LOCK_MESSAGE_LENGTH).trim() : message;
    }

    /**
     * Fills %clone% with the clone's name and %missing% with the missing ids. A blank template
     * gives "", so the caller sends the translated default instead.
     */
    public static String applyLockMessageTemplate(String template, String cloneName, List<String> missing) {
        String message = sanitizeLockMessage(template);
        if (message.isEmpty()) {
            return "";
        }
        String name = cloneName == null ? "" : cloneName;
        String ids = formatIdList(missing);
        return message.replace("%clone%", name).replace("%missing%", ids);
    }

    /**
     * Joins the non-blank ids with ", ", for example [gym_1, gym_2] gives "gym_1, gym_2".
     */
    public static String formatIdList(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String id : ids) {
            if (id != null && !id.isBlank()) {
                parts.add(id.trim());
            }
        }
        return String.join(", ", parts);
    }
}
