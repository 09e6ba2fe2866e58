// Stand-in for Minecraft's PlayerManager.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final List<class_2561> broadcasts = new ArrayList<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    // The live list, as in the game.
    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public void method_43514(class_2561 message, boolean overlay) {
        // Records each broadcast in a list, which the game does not keep.
        broadcasts.add(message);
        server.method_43496(message);
        players.forEach(p -> p.method_7353(message, overlay));
    }

    // Driver: the broadcasts.
    public List<class_2561> broadcasts() { return broadcasts; }
}
