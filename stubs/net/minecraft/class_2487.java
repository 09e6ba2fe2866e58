// Stand-in for Minecraft's NbtCompound.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    // Values: Byte, Integer, Long, Float, Double, String, class_2499 or class_2487.
    private final Map<String, Object> map = new LinkedHashMap<>();

    public Set<String> method_10541() { return map.keySet(); }
    public boolean method_10545(String key) { return map.containsKey(key); }

    public byte method_10540(String key) {
        Object v = map.get(key);
        return v instanceof Byte ? 1 : v instanceof Integer ? 3 : v instanceof Long ? 4 : v instanceof Float ? 5
                : v instanceof Double ? 6 : v instanceof String ? 8 : v instanceof class_2520 e ? e.method_10711() : 0;
    }

    // Type 99: any number.
    public boolean method_10573(String key, int type) {
        byte t = method_10540(key);
        return t == type || type == 99 && t >= 1 && t <= 6;
    }

    private Number num(String key) { return map.get(key) instanceof Number n ? n : 0; }
    public boolean method_10577(String key) { return num(key).byteValue() != 0; }
    public int method_10550(String key) { return num(key).intValue(); }
    public long method_10537(String key) { return num(key).longValue(); }
    public double method_10574(String key) { return num(key).doubleValue(); }
    public float method_10583(String key) { return num(key).floatValue(); }
    public String method_10558(String key) { return map.get(key) instanceof String s ? s : ""; }
    public class_2487 method_10562(String key) { return map.get(key) instanceof class_2487 c ? c : new class_2487(); }

    public class_2499 method_10554(String key, int type) {
        return map.get(key) instanceof class_2499 l && (l.isEmpty() || l.heldType() == type) ? l : new class_2499();
    }

    public class_2520 method_10566(String key, class_2520 value) {
        Object old = map.put(key, value instanceof class_2519 s ? s.method_10714() : value);
        return old instanceof String s ? class_2519.method_23256(s) : old instanceof class_2520 e ? e : null;
    }

    public void method_10556(String key, boolean value) { map.put(key, (byte) (value ? 1 : 0)); }
    public void method_10569(String key, int value) { map.put(key, value); }
    public void method_10544(String key, long value) { map.put(key, value); }
    public void method_10548(String key, float value) { map.put(key, value); }
    public void method_10549(String key, double value) { map.put(key, value); }
    public void method_10582(String key, String value) { map.put(key, value); }
    public void method_10551(String key) { map.remove(key); }
    @Override public byte method_10711() { return 10; }

    @Override
    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        map.forEach((k, v) -> copy.map.put(k, v instanceof class_2520 e ? e.method_10707() : v));
        return copy;
    }

    /**
     * Prints the Java map form, such as {a=1}, not the game's SNBT, which would be {a:1b} for a
     * byte.
     */
    @Override public String toString() { return map.toString(); }

    // Driver: a compound from key, value pairs (numbers, String, Boolean, List of String, compound or list).
    public static class_2487 compound(Object... kv) {
        class_2487 tag = new class_2487();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Boolean b) v = (byte) (b ? 1 : 0);
            if (v instanceof List<?> l && !(v instanceof class_2499)) {
                class_2499 list = new class_2499();
                l.forEach(s -> list.add(class_2519.method_23256((String) s)));
                v = list;
            }
            tag.map.put((String) kv[i], v);
        }
        return tag;
    }
}
