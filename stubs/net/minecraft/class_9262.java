// Stand-in for Minecraft's RawFilteredPair (raw values only).
package net.minecraft;

public final class class_9262<T> {
    private final T raw;

    private class_9262(T raw) { this.raw = raw; }
    public static <T> class_9262<T> method_57137(T raw) { return new class_9262<>(raw); }

    /**
     * Ignores the flag and gives the raw value; the game gives the filtered value when asked and
     * present.
     */
    public T method_57140(boolean filtered) { return raw; }
}
