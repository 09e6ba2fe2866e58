// Stand-in for Minecraft's Entity.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    class_1937 world;
    private final UUID uuid;
    private final double width;
    private final double height;
    private final double eyeHeight;
    protected class_243 pos;
    protected float yaw;
    protected float pitch;

    protected class_1297(class_1937 world, UUID uuid, class_243 pos, double width, double height, double eyeHeight) {
        this.world = world;
        this.uuid = uuid;
        this.pos = pos;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public MinecraftServer method_5682() { return world.method_8503(); }
    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    public class_2338 method_24515() { return class_2338.method_49637(pos.field_1352, pos.field_1351, pos.field_1350); }
    public class_243 method_33571() { return pos.method_1031(0, eyeHeight, 0); }
    public void method_31472() { world.entities.remove(this); }

    // The game's look vector.
    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored: the current pitch and yaw are used, where the game interpolates
        // from the previous tick's rotation.
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(yaw);
        return new class_243(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_238 method_5829() {
        double r = width / 2;
        return new class_238(pos.field_1352 - r, pos.field_1351, pos.field_1350 - r, pos.field_1352 + r, pos.field_1351 + height, pos.field_1350 + r);
    }
}
