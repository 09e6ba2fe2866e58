// Stand-in for the Simple Voice Chat mod itself: loads the "voicechat" plug-ins, posts their events, plays sounds through LWJGL OpenAL.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.VolumeCategory;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.OpenALSoundEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;

/**
 * Implements only the volume-category and event-registration parts; the real server API also
 * offers audio channels, groups and player connections.
 */
public final class StandInVoicechat implements VoicechatServerApi, EventRegistration {
    private static final StandInVoicechat INSTANCE = new StandInVoicechat();
    private final List<Map.Entry<Class<?>, Consumer<Event>>> handlers = new ArrayList<>();
    private final Map<String, VolumeCategory> categories = new LinkedHashMap<>();

    private StandInVoicechat() {
    }

    /**
     * Driver, once per JVM as the host loads the mod: loads the plug-ins (initialize, then
     * registerEvents) and posts VoicechatServerStartedEvent on every SERVER_STARTED.
     */
    public static void load() {
        for (VoicechatPlugin plugin : FabricLoader.getInstance().getEntrypoints("voicechat", VoicechatPlugin.class)) {
            plugin.initialize(INSTANCE);
            plugin.registerEvents(INSTANCE);
        }
        ServerLifecycleEvents.SERVER_STARTED.register(server -> post((VoicechatServerStartedEvent) () -> INSTANCE));
    }

    /** Driver: the ids of the registered volume categories, in registration order. */
    public static Set<String> volumeCategories() {
        return INSTANCE.categories.keySet();
    }

    /**
     * No priority is taken, so handlers run in registration order, whereas the real
     * EventRegistration also has an overload with a priority.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        handlers.add(Map.entry(eventClass, (Consumer<Event>) onEvent));
    }

    private static void post(Event event) {
        for (Map.Entry<Class<?>, Consumer<Event>> handler : INSTANCE.handlers) {
            if (handler.getKey().isInstance(event)) handler.getValue().accept(event);
        }
    }

    @Override
    public void registerVolumeCategory(VolumeCategory category) {
        categories.put(category.getId(), category);
    }

    @Override
    public VolumeCategory.Builder volumeCategoryBuilder() {
        return new VolumeCategory.Builder() {
            private String id;
            private String name;
            private String description;

            @Override
            public VolumeCategory.Builder setId(String id) {
                this.id = id;
                return this;
            }

            @Override
            public VolumeCategory.Builder setName(String name) {
                this.name = name;
                return this;
            }

            @Override
            public VolumeCategory.Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            @Override
            public VolumeCategory build() {
                return new Category(id, name, description);
            }
        };
    }

    /**
     * Driver: opens the default OpenAL device (headless: ALSOFT_DRIVERS=null), makes a source, posts
     * OpenALSoundEvent.Post with the category and that source, and returns the source's AL_GAIN afterwards.
     */
    public static float playSound(String category) {
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) {
            throw new IllegalStateException("No OpenAL device (headless runs need ALSOFT_DRIVERS=null)");
        }
        long context = 0L;
        int source = 0;
        try {
            context = ALC10.alcCreateContext(device, (IntBuffer) null);
            if (context == 0L || !ALC10.alcMakeContextCurrent(context)) {
                throw new IllegalStateException("No OpenAL context");
            }
            AL.createCapabilities(ALC.createCapabilities(device));
            source = AL10.alGenSources();
            post(new Sound(category, source));
            float gain = AL10.alGetSourcef(source, AL10.AL_GAIN);
            int error = AL10.alGetError();
            if (error != AL10.AL_NO_ERROR) {
                throw new IllegalStateException("OpenAL error " + error);
            }
            return gain;
        } finally {
            if (source != 0) {
                AL10.alDeleteSources(source);
            }
            if (context != 0L) {
                ALC10.alcMakeContextCurrent(0L);
                ALC10.alcDestroyContext(context);
            }
            ALC10.alcCloseDevice(device);
        }
    }

    private record Category(String getId, String getName, String getDescription) implements VolumeCategory {
    }

    private record Sound(String getCategory, int getSource) implements OpenALSoundEvent.Post {
    }
}
