// Stand-in for Simple Voice Chat's plug-in API: events.Event (a marker here).
package de.maxhenkel.voicechat.api.events;

public interface Event {
}
