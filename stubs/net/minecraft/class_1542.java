// Stand-in for Minecraft's ItemEntity.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        // Unlike the game, no random starting velocity is given.
        super(world, UUID.randomUUID(), new class_243(x, y, z), 0.25, 0.25, 0.2125);
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; }
}
