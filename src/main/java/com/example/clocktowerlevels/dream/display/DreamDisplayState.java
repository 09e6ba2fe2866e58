/*
 * Wraps the display spots compound, read once in get. Each getSpot looks up a cleaned kind name,
 * trying the owner's own entry before the global one. A Spot holds offsets that absolute and
 * absoluteVec add to an owner's origin.
 */
package com.example.clocktowerlevels.dream.display;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Where each display kind sits relative to a dream owner's origin, read from the
 * clocktower_levels:display_spots command storage: global spots under "spots", and per-owner
 * spots under "owners".&lt;uuid&gt; that take precedence for that owner.
 */
public final class DreamDisplayState {
    public static final class_2960 STORAGE_ID = class_2960.method_60655("clocktower_levels", "display_spots");

    /**
     * The storage compound as read, or an empty one when storage held nothing.
     */
    private final class_2487 root;

    private DreamDisplayState(class_2487 root) {
        this.root = root;
    }

    public static DreamDisplayState get(MinecraftServer server) {
        class_2487 root = server == null ? null : server.method_22827().method_22546(STORAGE_ID);
        return new DreamDisplayState(root == null ? new class_2487() : root);
    }

    public Spot getSpot(String kind) {
        return spotIn(root.method_10562("spots"), kind);
    }

    public Spot getSpot(String kind, UUID ownerId) {
        // A missing owners entry or uuid key reads as an empty compound, so the lookup finds
        // nothing and falls back to the global spot.
        Spot own = ownerId == null ? null : spotIn(root.method_10562("owners").method_10562(ownerId.toString()), kind);
        return own != null ? own : getSpot(kind);
    }

    public static String cleanKind(String kind) {
        if (kind == null) return "";
        // "Script Library" and "script-library" both become "script_library".
        return kind.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
    }

    private static Spot spotIn(class_2487 spots, String kind) {
        String key = cleanKind(kind);
        // Only a compound under the key counts; anything else gives null.
        return spots.method_10573(key, 10) ? new Spot(spots.method_10562(key)) : null;
    }

    public static final class Spot {
        public final double x;
        public final double y;
        public final double z;
        public final float yaw;
        public final boolean precise;
        public final boolean enabled;

        Spot(class_2487 tag) {
            // Missing numbers read as 0, so a spot with no yaw faces yaw 0.
            x = tag.method_10574("x");
            y = tag.method_10574("y");
            z = tag.method_10574("z");
            yaw = tag.method_10583("yaw");
            precise = tag.method_10577("precise");
            // A spot without the flag counts as enabled.
            enabled = !tag.method_10545("enabled") || tag.method_10577("enabled");
        }

        public class_2338 absolute(class_2338 origin) {
            // The block is floored per axis: the corkboard offset (0.5, 0, 6) from origin (0, 64,
            // 0) gives block (0, 64, 6).
            return class_2338.method_49637(origin.method_10263() + x, origin.method_10264() + y, origin.method_10260() + z);
        }

        public class_243 absoluteVec(class_2338 origin) {
            // Keeps the fraction, giving (0.5, 64.0, 6.0) for the same example.
            return new class_243(origin.method_10263() + x, origin.method_10264() + y, origin.method_10260() + z);
        }
    }
}
