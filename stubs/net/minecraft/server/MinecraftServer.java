// Stand-in for Minecraft's MinecraftServer, with driver methods to play the host.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.*;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_4565 storage = new class_4565();
    private final class_3324 playerManager = new class_3324(this);
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<class_2561> console = new ArrayList<>();
    private final class_2170 commandManager;
    private int ticks;

    // Driver: the overworld plus a world per "ns:path" id (data/<ns>/dimension/<path>.json must be
    // on the class path); then the command manager and SERVER_STARTED.
    public MinecraftServer(String... extraWorldIds) {
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        for (String id : extraWorldIds) {
            class_2960 i = class_2960.method_60654(id);
            if (MinecraftServer.class.getClassLoader().getResource("data/" + i.method_12836() + "/dimension/" + i.method_12832() + ".json") == null) {
                throw new IllegalStateException("No dimension " + i + " on the class path");
            }
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, i);
            worlds.put(key, new class_3218(this, key));
        }
        commandManager = new class_2170();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public class_4565 method_22827() { return storage; }
    public class_3324 method_3760() { return playerManager; }
    public int method_3780() { return ticks; }
    public class_2170 method_3734() { return commandManager; }
    public class_2168 method_3739() { return new class_2168(this, null, 4, false); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    /**
     * Keeps the message in a list, where the game writes it to the server log.
     */
    public void method_43496(class_2561 message) { console.add(message); }

    // Queued; run after the tick's END_SERVER_TICK.
    public void execute(Runnable task) { tasks.add(task); }

    // Driver: END_SERVER_TICK, then the queued tasks.
    public void tick() {
        ticks++;
        // Fires only END_SERVER_TICK, while the game also fires START_SERVER_TICK and ticks the
        // worlds.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        while (!tasks.isEmpty()) tasks.remove(0).run();
    }

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    // Driver: a player joins in the overworld at 0 64 0.
    public class_3222 addPlayer(String name) {
        class_3222 player = new class_3222(method_30002(), name);
        method_30002().method_8649(player);
        playerManager.method_14571().add(player);
        // Passes null as the packet sender, where the game passes a real one.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, this);
        return player;
    }

    // Driver: console feedback, errors and broadcasts.
    public List<class_2561> consoleLog() { return console; }
}
