// Stand-in for Minecraft's NbtList.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * set and remove are not overridden, so AbstractList throws UnsupportedOperationException; the
 * game's list supports both.
 */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    @Override public int size() { return items.size(); }
    @Override public class_2520 get(int i) { return items.get(i); }

    @Override
    public void add(int i, class_2520 e) {
        if (!items.isEmpty() && e.method_10711() != heldType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + e.method_10711() + " to list of " + heldType());
        }
        items.add(i, e);
    }

    byte heldType() { return items.isEmpty() ? 0 : items.get(0).method_10711(); }

    public String method_10608(int i) {
        return i >= 0 && i < size() && get(i) instanceof class_2519 s ? s.method_10714() : "";
    }

    @Override public byte method_10711() { return 9; }

    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) copy.items.add(e.method_10707());
        return copy;
    }
}
