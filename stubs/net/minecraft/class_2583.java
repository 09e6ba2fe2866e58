// Stand-in for Minecraft's Style.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);
    private final class_124 formatting;
    private final class_2558 clickEvent;

    private class_2583(class_124 formatting, class_2558 clickEvent) {
        this.formatting = formatting;
        this.clickEvent = clickEvent;
    }

    /**
     * Replaces the earlier formatting; the game keeps colour and modifiers apart.
     */
    public class_2583 method_27706(class_124 formatting) { return new class_2583(formatting, clickEvent); }
    public class_2583 method_10958(class_2558 clickEvent) { return new class_2583(formatting, clickEvent); }
    public class_2558 method_10970() { return clickEvent; }

    // Driver: the formatting, or null.
    public class_124 formatting() { return formatting; }
}
