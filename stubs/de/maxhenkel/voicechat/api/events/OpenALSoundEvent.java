// Stand-in for Simple Voice Chat's plug-in API: events.OpenALSoundEvent (category and OpenAL source; Post only).
package de.maxhenkel.voicechat.api.events;

public interface OpenALSoundEvent extends Event {
    String getCategory();

    int getSource();

    interface Post extends OpenALSoundEvent {
    }
}
