/*
 * Voice chat plugin that hooks two events when it registers. The server-start event stores the
 * server API in a static field and hands it to DreamMusicManager. Every OpenAL post-sound event
 * goes to DreamMusicClientVolume. api() returns null until the server-started event has fired.
 */
package com.example.clocktowerlevels.music;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.OpenALSoundEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

public final class DreamMusicVoicechatPlugin implements VoicechatPlugin {
    /**
     * Volatile so that threads other than the one running onServerStarted see the stored API.
     */
    private static volatile VoicechatServerApi serverApi;

    @Override
    public String getPluginId() {
        return "clocktower_levels";
    }

    @Override
    public void initialize(VoicechatApi api) {
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        registration.registerEvent(OpenALSoundEvent.Post.class, DreamMusicClientVolume::onOpenAlSound);
    }

    private void onServerStarted(VoicechatServerStartedEvent event) {
        serverApi = event.getVoicechat();
        DreamMusicManager.onVoicechatReady(serverApi);
    }

    public static VoicechatServerApi api() {
        return serverApi;
    }
}
