/*
 * Declares two payload types under clocktower_levels ids. Server to client carries the percent at
 * which to open the music volume screen; client to server carries the volume the player set. Each
 * record holds one int through a codec built from that single field, and returns its own type id
 * so the networking layer can match it to its codec. register has to run before either payload is
 * sent or received, and sendMusicVolumeScreen wraps the server-to-client send for one player.
 */
package com.example.clocktowerlevels.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public final class ClocktowerLevelsNetworking {
    public static final class_8710.class_9154<MusicVolumeScreenPayload> S2C_MUSIC_VOLUME_SCREEN =
            new class_8710.class_9154<>(class_2960.method_60655("clocktower_levels", "music_volume_screen"));
    public static final class_8710.class_9154<MusicVolumePayload> C2S_MUSIC_VOLUME =
            new class_8710.class_9154<>(class_2960.method_60655("clocktower_levels", "music_volume"));

    private ClocktowerLevelsNetworking() {
    }

    /** Server to client: open the music volume screen at this percent. */
    public record MusicVolumeScreenPayload(int percent) implements class_8710 {
        /**
         * Encodes the one int field and rebuilds the record from it when decoding.
         */
        public static final class_9139<class_9129, MusicVolumeScreenPayload> CODEC =
                class_9139.method_56434(class_9135.field_48550, MusicVolumeScreenPayload::percent, MusicVolumeScreenPayload::new);

        @Override
        public class_8710.class_9154<MusicVolumeScreenPayload> method_56479() {
            // Ties this record to the id registered with its codec.
            return S2C_MUSIC_VOLUME_SCREEN;
        }
    }

    /** Client to server: the music volume the player set. */
    public record MusicVolumePayload(int percent) implements class_8710 {
        public static final class_9139<class_9129, MusicVolumePayload> CODEC =
                class_9139.method_56434(class_9135.field_48550, MusicVolumePayload::percent, MusicVolumePayload::new);

        @Override
        public class_8710.class_9154<MusicVolumePayload> method_56479() {
            return C2S_MUSIC_VOLUME;
        }
    }

    public static void register() {
        // Each direction is registered separately: the screen payload only server to client, and
        // the volume payload only client to server.
        PayloadTypeRegistry.playS2C().register(S2C_MUSIC_VOLUME_SCREEN, MusicVolumeScreenPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(C2S_MUSIC_VOLUME, MusicVolumePayload.CODEC);
    }

    public static void sendMusicVolumeScreen(class_3222 player, int percent) {
        ServerPlayNetworking.send(player, new MusicVolumeScreenPayload(percent));
    }
}
