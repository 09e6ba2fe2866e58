// Stand-in for Minecraft's MinecraftClient (class_310): one per player here; the newest (or makeCurrent) is the instance.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_310 {
    private static final List<class_310> CLIENTS = new CopyOnWriteArrayList<>();
    private static volatile class_310 instance;
    private final class_3222 player;
    public class_437 field_1755;

    /** Driver: the client of that player; it becomes the current instance. */
    public class_310(class_3222 player) {
        this.player = player;
        CLIENTS.add(this);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Driver: makes this client the one method_1551 returns (the one ClientPlayNetworking.send sends from). */
    public class_310 makeCurrent() {
        instance = this;
        return this;
    }

    /** Driver: the newest client of that player, or null. */
    public static class_310 of(class_3222 player) {
        for (int i = CLIENTS.size() - 1; i >= 0; i--) {
            if (CLIENTS.get(i).player == player) {
                return CLIENTS.get(i);
            }
        }
        return null;
    }

    /** Driver: the player this client plays. */
    public class_3222 player() {
        return player;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, 640, 360);
        }
    }
}
