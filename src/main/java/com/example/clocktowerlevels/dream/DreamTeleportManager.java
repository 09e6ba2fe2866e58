/*
 * Holds the registry key of the clocktower_levels:dream world and two lookups built on it: the
 * server's world for that key, which is null for a null server, and whether a player's current
 * world is that one.
 */
package com.example.clocktowerlevels.dream;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class DreamTeleportManager {
    public static final class_5321<class_1937> DREAM_WORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("clocktower_levels", "dream"));

    private DreamTeleportManager() {
    }

    public static class_3218 dreamWorld(MinecraftServer server) {
        return server == null ? null : server.method_3847(DREAM_WORLD);
    }

    public static boolean isInDream(class_3222 player) {
        // Compares world keys; a null player is never in the dream.
        return player != null && DREAM_WORLD.equals(player.method_51469().method_27983());
    }
}
