// Stand-in for Minecraft's PlayerEntity.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class class_1657 extends class_1297 {
    public final class_1723 field_7498 = new class_1723();
    private final class_1661 inventory = new class_1661();
    private final List<class_2561> messages = new ArrayList<>();

    protected class_1657(class_1937 world, UUID uuid) { super(world, uuid, new class_243(0, 64, 0), 0.6, 1.8, 1.62); }
    public class_1661 method_31548() { return inventory; }
    /**
     * Drops overlay, which in the game means action bar.
     */
    public void method_7353(class_2561 message, boolean overlay) { messages.add(message); }

    // Main hand: the selected hotbar slot; off hand: slot 40.
    public class_1799 method_5998(class_1268 hand) { return inventory.method_5438(hand == class_1268.MAIN_HAND ? inventory.field_7545 : 40); }

    // Driver: the messages sent to this player.
    public List<class_2561> messages() { return messages; }
}
