// Stand-in for Simple Voice Chat's plug-in API: VolumeCategory and its Builder.
package de.maxhenkel.voicechat.api;

public interface VolumeCategory {
    String getId();

    String getName();

    String getDescription();

    interface Builder {
        Builder setId(String id);

        Builder setName(String name);

        Builder setDescription(String description);

        VolumeCategory build();
    }
}
