// Stand-in for Minecraft's MinecraftClient (class_310): the client of one player; the newest is the instance.
package net.minecraft;

public class class_310 {
    private static volatile class_310 instance;
    private final class_3222 player;
    public class_437 field_1755;

    /** Driver: the client of that player; it becomes the current instance. */
    public class_310(class_3222 player) {
        this.player = player;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Driver: the player this client plays. */
    public class_3222 player() {
        return player;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            // The size is fixed at 640 by 360 here; the game uses the window's scaled size.
            screen.method_25423(this, 640, 360);
        }
    }
}
