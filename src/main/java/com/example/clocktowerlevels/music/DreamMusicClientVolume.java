/*
 * Keeps one process-wide volume percentage, clamped to 0–100, and applies it as an OpenAL gain to
 * each sound from the voice chat Post event whose category equals
 * DreamMusicManager.VOLUME_CATEGORY. Sounds in any other category keep their gain.
 */
package com.example.clocktowerlevels.music;

import de.maxhenkel.voicechat.api.events.OpenALSoundEvent;

public final class DreamMusicClientVolume {
    private static volatile int localVolumePercent = DreamMusicManager.defaultClientVolumePercent();

    private DreamMusicClientVolume() {
    }

    public static int localVolumePercent() {
        // The value is clamped again on read, so the startup default taken from DreamMusicManager
        // also ends up in range.
        return Math.max(0, Math.min(100, localVolumePercent));
    }

    public static void setLocalVolumePercent(int percent) {
        localVolumePercent = Math.max(0, Math.min(100, percent));
    }

    public static float gain() {
        int percent = localVolumePercent();
        // Example: 75 percent gives a gain of 0.75, so the gain always lies between 0.0 and 1.0.
        return percent / 100.0F;
    }

    public static void onOpenAlSound(OpenALSoundEvent.Post event) {
        if (event == null || !DreamMusicManager.VOLUME_CATEGORY.equals(event.getCategory())) {
            return;
        }
        trySetOpenAlGain(event.getSource(), gain());
    }

    private static void trySetOpenAlGain(int source, float gain) {
        // AL10 is resolved reflectively; 4106 is AL_GAIN.
        try {
            Class<?> al10 = Class.forName("org.lwjgl.openal.AL10");
            // Any reflection failure, including a missing AL10 class, is swallowed and the sound
            // keeps its gain.
            al10.getMethod("alSourcef", int.class, int.class, float.class)
                    .invoke(null, source, 4106, Math.max(0.0F, Math.min(4.0F, gain)));
        } catch (Throwable ignored) {
        }
    }
}
