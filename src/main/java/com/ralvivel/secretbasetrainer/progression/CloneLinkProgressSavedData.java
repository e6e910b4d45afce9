/*
 * Stores, for each player UUID, the set of link ids that player has defeated, and answers queries
 * about them. One instance lives in the overworld's data storage and is shared by the whole server
 * through get. Every id passes through CloneLinkUtils.normalizeLinkId before it is stored,
 * compared or returned, and blank results are ignored. Mutators call setDirty only when a set
 * actually changes, so the game writes the data again only then. save and load convert between the
 * map and a Players list of compound tags.
 */
package com.ralvivel.secretbasetrainer.progression;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class CloneLinkProgressSavedData extends SavedData {

    private static final String DATA_NAME = "battle_clone_link_progress";
    /**
     * New worlds use the no-argument constructor, and existing saves go through load.
     */
    private static final SavedData.Factory<CloneLinkProgressSavedData> FACTORY = new SavedData.Factory<>(
            CloneLinkProgressSavedData::new,
            CloneLinkProgressSavedData::load,
            DataFixTypes.LEVEL
    );

    /**
     * Values are LinkedHashSets, and no player maps to an empty set: load skips such players and
     * revoke drops sets once they are emptied.
     */
    private final Map<UUID, Set<String>> defeatedLinkIdsByPlayer = new HashMap<>();

    public static CloneLinkProgressSavedData get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        // computeIfAbsent loads the data stored under DATA_NAME on first access, or creates an
        // empty instance, and returns the same instance on later calls.
        return storage.computeIfAbsent(FACTORY, DATA_NAME);
    }

    private static CloneLinkProgressSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CloneLinkProgressSavedData data = new CloneLinkProgressSavedData();
        ListTag playersTag = tag.getList("Players", Tag.TAG_COMPOUND);

        for (int i = 0; i < playersTag.size(); i++) {
            CompoundTag playerTag = playersTag.getCompound(i);
            // Entries without a Player UUID are skipped, so one bad entry does not fail the whole
            // load.
            if (!playerTag.hasUUID("Player")) {
                continue;
            }

            UUID playerId = playerTag.getUUID("Player");
            ListTag idsTag = playerTag.getList("DefeatedLinkIds", Tag.TAG_STRING);
            LinkedHashSet<String> normalizedIds = new LinkedHashSet<>();

            for (int j = 0; j < idsTag.size(); j++) {
                String normalized = CloneLinkUtils.normalizeLinkId(idsTag.getString(j));
                if (!normalized.isBlank()) {
                    normalizedIds.add(normalized);
                }
            }

            if (!normalizedIds.isEmpty()) {
                data.defeatedLinkIdsByPlayer.put(playerId, normalizedIds);
            }
        }

        return data;
    }

    public boolean hasDefeatedLinkId(UUID playerId, String linkId) {
        String normalized = CloneLinkUtils.normalizeLinkId(linkId);
        if (playerId == null || normalized.isBlank()) {
            return false;
        }

        // An unknown player falls back to an empty set, so the answer is false.
        return defeatedLinkIdsByPlayer.getOrDefault(playerId, Set.of()).contains(normalized);
    }

    public List<String> getMissingRequiredIds(UUID playerId, List<String> requiredIds) {
        if (playerId == null || requiredIds == null || requiredIds.isEmpty()) {
            return List.of();
        }

        Set<String> defeatedIds = defeatedLinkIdsByPlayer.getOrDefault(playerId, Set.of());
        List<String> missing = new ArrayList<>();

        for (String requiredId : requiredIds) {
            String normalized = CloneLinkUtils.normalizeLinkId(requiredId);
            if (!normalized.isBlank() && !defeatedIds.contains(normalized)) {
                missing.add(normalized);
            }
        }

        // Duplicates are removed while keeping first-seen order. For example, required ids that
        // normalize to b, c, b, with only c defeated, give [b].
        return List.copyOf(new LinkedHashSet<>(missing));
    }

    public List<String> getDefeatedLinkIds(UUID playerId) {
        if (playerId == null) {
            return List.of();
        }
        // Sorted so callers get a stable order whatever the insertion order was.
        return defeatedLinkIdsByPlayer.getOrDefault(playerId, Set.of()).stream().sorted().toList();
    }

    public boolean grant(UUID playerId, String linkId) {
        String normalized = CloneLinkUtils.normalizeLinkId(linkId);
        if (playerId == null || normalized.isBlank()) {
            return false;
        }

        // add returns false for an id already held, so a repeat neither marks the data dirty nor
        // reports a change.
        boolean changed = defeatedLinkIdsByPlayer.computeIfAbsent(playerId, ignored -> new LinkedHashSet<>()).add(normalized);
        if (changed) {
            setDirty();
        }
        return changed;
    }

    public boolean revoke(UUID playerId, String linkId) {
        String normalized = CloneLinkUtils.normalizeLinkId(linkId);
        if (playerId == null || normalized.isBlank()) {
            return false;
        }

        Set<String> defeatedIds = defeatedLinkIdsByPlayer.get(playerId);
        if (defeatedIds == null) {
            return false;
        }

        boolean changed = defeatedIds.remove(normalized);
        // Dropping the emptied set keeps the map free of empty per-player sets.
        if (defeatedIds.isEmpty()) {
            defeatedLinkIdsByPlayer.remove(playerId);
        }

        if (changed) {
            setDirty();
        }
        return changed;
    }

    public boolean reset(UUID playerId) {
        if (playerId == null) {
            return false;
        }

        boolean changed = defeatedLinkIdsByPlayer.remove(playerId) != null;
        if (changed) {
            setDirty();
        }
        return changed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag playersTag = new ListTag();

        // Players are sorted by UUID string and ids alphabetically, so the same data always writes
        // the same tag order.
        defeatedLinkIdsByPlayer.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(UUID::toString)))
                .forEach(entry -> {
                    if (entry.getValue() == null || entry.getValue().isEmpty()) {
                        return;
                    }

                    CompoundTag playerTag = new CompoundTag();
                    playerTag.putUUID("Player", entry.getKey());
                    ListTag idsTag = new ListTag();
                    entry.getValue().stream().sorted().forEach(id -> idsTag.add(StringTag.valueOf(id)));
                    playerTag.put("DefeatedLinkIds", idsTag);
                    playersTag.add(playerTag);
                });

        tag.put("Players", playersTag);
        return tag;
    }
}
