/*
 * Keeps each player's last reported music volume in memory, keyed by uuid and clamped to 0–100,
 * with 100 for anyone who has not reported. When the voice chat server API is ready, it registers
 * the botc_music volume category.
 */
package com.example.clocktowerlevels.music;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/**
 * Server side of the music volume: the volume each player last reported, and the voice chat
 * volume category that DreamMusicClientVolume applies it to.
 */
public final class DreamMusicManager {
    public static final String VOLUME_CATEGORY = "botc_music";

    /**
     * Held only in this static map, so reported values are gone after a restart.
     */
    private static final Map<UUID, Integer> REPORTED_VOLUME = new ConcurrentHashMap<>();

    private DreamMusicManager() {
    }

    public static int defaultClientVolumePercent() {
        return 100;
    }

    public static int clientVolumePercent(class_3222 player) {
        if (player == null) return defaultClientVolumePercent();
        return REPORTED_VOLUME.getOrDefault(player.method_5667(), defaultClientVolumePercent());
    }

    public static void setReportedClientVolume(class_3222 player, int percent) {
        if (player == null) return;
        // Out-of-range reports are clamped: 150 is stored as 100, and -5 as 0.
        REPORTED_VOLUME.put(player.method_5667(), Math.max(0, Math.min(100, percent)));
    }

    public static void onVoicechatReady(VoicechatServerApi api) {
        if (api == null) return;
        api.registerVolumeCategory(api.volumeCategoryBuilder()
                .setId(VOLUME_CATEGORY)
                .setName("BOTC Music")
                .setDescription("Music played in the dream")
                .build());
    }
}
