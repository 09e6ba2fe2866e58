/*
 * Client entry point: when the music volume screen payload arrives, it opens a
 * DreamMusicVolumeScreen seeded with the payload's percent.
 */
package com.example.clocktowerlevels.client;

import com.example.clocktowerlevels.music.DreamMusicVolumeScreen;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class ClocktowerLevelsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Relies on ClocktowerLevelsNetworking.register having registered this payload type with
        // its codec.
        ClientPlayNetworking.registerGlobalReceiver(ClocktowerLevelsNetworking.S2C_MUSIC_VOLUME_SCREEN, (payload, context) ->
                context.client().method_1507(new DreamMusicVolumeScreen(payload.percent())));
    }
}
