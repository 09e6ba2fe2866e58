// Stand-in for Minecraft's Items: the mod's items only.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8643 = new class_1792("Note Block");
    public static final class_1792 field_8360 = new class_1792("Written Book");
}
