// Stand-in for Minecraft's ServerPlayerEntity, with driver methods.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;

public class class_3222 extends class_1657 {
    // Driver: an offline-mode player at 0 64 0 (see MinecraftServer.addPlayer).
    public class_3222(class_3218 world, String name) {
        super(world, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public class_3218 method_51469() { return (class_3218) world; }
    /**
     * Permission level is always 0 here; the game uses the player's operator level.
     */
    public class_2168 method_64396() { return new class_2168(method_5682(), this, 0, false); }

    // Driver: teleports; a world change fires AFTER_PLAYER_CHANGE_WORLD.
    public void moveTo(class_3218 to, double x, double y, double z, float yaw, float pitch) {
        class_3218 from = method_51469();
        pos = new class_243(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
        if (to != from) {
            to.method_8649(this);
            ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, from, to);
        }
    }

    // Driver: uses the item in that hand.
    public class_1269 useItem(class_1268 hand) { return UseItemCallback.EVENT.invoker().interact(this, world, hand); }

    // Driver: the player types a command.
    public void runCommand(String command) { method_5682().method_3734().method_44252(method_64396(), command); }
}
