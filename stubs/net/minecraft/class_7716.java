// Stand-in for Minecraft's ChiseledBookshelfBlockEntity: six book slots.
package net.minecraft;

import java.util.Arrays;

public class class_7716 extends class_2586 implements class_1263 {
    private final class_1799[] stacks = new class_1799[6];

    // Driver: add it with world.method_8438.
    public class_7716(class_2338 pos) {
        super(pos);
        method_5448();
    }

    @Override public int method_5439() { return 6; }
    @Override public class_1799 method_5438(int slot) { return stacks[slot]; }
    @Override public void method_5448() { Arrays.fill(stacks, class_1799.field_8037); }

    // Like the game: takes books (here the written book) or empty stacks, ignores anything else.
    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (stack.method_7960()) stacks[slot] = class_1799.field_8037;
        else if (stack.method_7909() == class_1802.field_8360) stacks[slot] = stack;
    }
}
