// Stand-in for Minecraft's Screen (class_437): title, size and children; no rendering.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        // The child is only stored in the children list, while the game also adds it to its
        // drawable and selectable lists.
        children.add(child);
        return child;
    }

    public List<? extends class_364> method_25396() {
        return children;
    }
}
