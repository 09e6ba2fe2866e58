package com.example.clocktowerlevels.dream.config;

/**
 * Settings of the dream world, with their defaults.
 */
public final class DreamWorldConfig {
    /**
     * One shared instance, read live, so a change to privateRegionSpacing applies to the next
     * lookup.
     */
    private static final DreamWorldConfig INSTANCE = new DreamWorldConfig();

    public final DreamWorld dreamWorld = new DreamWorld();

    private DreamWorldConfig() {
    }

    public static DreamWorldConfig get() {
        return INSTANCE;
    }

    public static final class DreamWorld {
        /** Distance in blocks between the origins of two owners' private regions. */
        public int privateRegionSpacing = 512;
    }
}
