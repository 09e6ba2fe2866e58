/*
 * Builds a snapshot of dream owners and dream players from command storage each time get is
 * called; nothing is written back. Owners map a uuid to a last known name and an origin block, and
 * players map a uuid to the owner they belong to and their unlocked trial ids.
 * ownerForDreamPosition finds the owner whose region holds a block using the configured spacing,
 * and baseTrialId strips a variant suffix. Entries that are not compounds, or whose keys are not
 * valid uuids, are skipped.
 */
package com.example.clocktowerlevels.dream;

import com.example.clocktowerlevels.dream.config.DreamWorldConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Dream owners and dream players, read from the clocktower_levels:dream_state command storage.
 */
public final class DreamStateStore {
    public static final class_2960 STORAGE_ID = class_2960.method_60655("clocktower_levels", "dream_state");

    /**
     * Linked maps keep insertion order: owners come in sorted uuid-text order, and players in the
     * storage's key order.
     */
    private final Map<UUID, DreamOwner> owners = new LinkedHashMap<>();
    private final Map<UUID, DreamPlayerState> players = new LinkedHashMap<>();

    private DreamStateStore(class_2487 root) {
        // Owners are kept in the order of their uuid text.
        for (Map.Entry<String, class_2487> entry : new TreeMap<>(keyed(root.method_10562("owners"))).entrySet()) {
            UUID id = uuid(entry.getKey());
            if (id == null) continue;
            class_2487 o = entry.getValue();
            // A missing coordinate reads as 0 and a missing name as an empty string.
            owners.put(id, new DreamOwner(id, o.method_10558("name"), new class_2338(o.method_10550("x"), o.method_10550("y"), o.method_10550("z"))));
        }
        for (Map.Entry<String, class_2487> entry : keyed(root.method_10562("players")).entrySet()) {
            UUID id = uuid(entry.getKey());
            if (id == null) continue;
            class_2487 p = entry.getValue();
            List<String> trials = new ArrayList<>();
            // Type 8 asks for a list of strings; a missing list, or a list of another type, comes
            // back empty.
            class_2499 list = p.method_10554("trials", 8);
            for (int i = 0; i < list.size(); i++) trials.add(list.method_10608(i));
            // The state is kept even when the owner text is missing or is not a uuid; its owner is
            // then null.
            players.put(id, new DreamPlayerState(uuid(p.method_10558("owner")), trials));
        }
    }

    /**
     * A null server or absent storage yields an empty store rather than null.
     */
    public static DreamStateStore get(MinecraftServer server) {
        class_2487 root = server == null ? null : server.method_22827().method_22546(STORAGE_ID);
        return new DreamStateStore(root == null ? new class_2487() : root);
    }

    public Map<UUID, DreamOwner> owners() {
        return owners;
    }

    public DreamOwner getOwner(UUID owner) {
        return owner == null ? null : owners.get(owner);
    }

    public DreamPlayerState getPlayerState(UUID player) {
        return player == null ? null : players.get(player);
    }

    /**
     * The owner whose private region holds the position: both horizontal distances from its
     * origin are under half the region spacing. When regions overlap, the nearest origin wins.
     */
    public DreamOwner ownerForDreamPosition(class_2338 pos) {
        if (pos == null) return null;
        // With the default spacing of 512, half is 256: a block 255 east of an origin is inside,
        // and a block 256 east is not.
        double half = DreamWorldConfig.get().dreamWorld.privateRegionSpacing / 2.0D;
        DreamOwner best = null;
        long bestDistance = Long.MAX_VALUE;
        for (DreamOwner owner : owners.values()) {
            long dx = pos.method_10263() - owner.origin().method_10263();
            long dz = pos.method_10260() - owner.origin().method_10260();
            if (Math.abs(dx) >= half || Math.abs(dz) >= half) continue;
            // Squared distance is enough to compare. Two origins 300 apart on x, with a block 150
            // from each, tie at 22500, and the strict less-than keeps the owner earlier in
            // uuid-text order.
            long distance = dx * dx + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = owner;
            }
        }
        return best;
    }

    public List<String> unlockedTrials(UUID player) {
        DreamPlayerState state = getPlayerState(player);
        // A player with no state gets an empty immutable list; otherwise the stored list itself is
        // returned.
        return state == null ? List.of() : state.trials;
    }

    /** A trial variant such as "whiteboard_script#2" has the base id "whiteboard_script". */
    public static String baseTrialId(String id) {
        if (id == null) return "";
        int hash = id.indexOf('#');
        // " whiteboard_script#2" gives "whiteboard_script"; an id without '#' is only trimmed, and
        // null gives "".
        return (hash < 0 ? id : id.substring(0, hash)).trim();
    }

    private static Map<String, class_2487> keyed(class_2487 parent) {
        Map<String, class_2487> out = new LinkedHashMap<>();
        for (String key : parent.method_10541()) {
            // Type 10 keeps only compound children; other entries under the parent are dropped.
            if (parent.method_10573(key, 10)) out.put(key, parent.method_10562(key));
        }
        return out;
    }

    private static UUID uuid(String text) {
        try {
            // Blank or malformed text gives null instead of an exception, so callers just skip it.
            return text == null || text.isBlank() ? null : UUID.fromString(text.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * An owner's uuid, the name stored for it, and the origin block that its region and display
     * spots are measured from.
     */
    public static final class DreamOwner {
        public final UUID owner;
        public final String lastKnownName;
        private final class_2338 origin;

        public DreamOwner(UUID owner, String lastKnownName, class_2338 origin) {
            this.owner = owner;
            this.lastKnownName = lastKnownName;
            this.origin = origin;
        }

        public class_2338 origin() {
            return origin;
        }
    }

    /**
     * The owner whose dream the player belongs to, possibly null, and the trial ids as stored.
     */
    public static final class DreamPlayerState {
        public final UUID owner;
        public final List<String> trials;

        public DreamPlayerState(UUID owner, List<String> trials) {
            this.owner = owner;
            this.trials = trials;
        }
    }
}
