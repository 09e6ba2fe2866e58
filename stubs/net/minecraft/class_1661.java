// Stand-in for Minecraft's PlayerInventory: 0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand.
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
    private final class_1799[] slots = new class_1799[41];
    public int field_7545;

    public class_1661() { method_5448(); }
    @Override public int method_5439() { return slots.length; }
    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : class_1799.field_8037; }
    @Override public void method_5447(int slot, class_1799 stack) { slots[slot] = stack; }
    @Override public void method_5448() { Arrays.fill(slots, class_1799.field_8037); }

    // Into the first empty slot of 0-35; as in the game the given stack is left empty.
    public boolean method_7394(class_1799 stack) {
        // Unlike the game, never tops up a matching stack first.
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (slots[i].method_7960()) {
                slots[i] = stack.method_7972();
                stack.method_7939(0);
                return true;
            }
        }
        return false;
    }
}
