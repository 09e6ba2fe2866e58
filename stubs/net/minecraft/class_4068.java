// Stand-in for Minecraft's Drawable (class_4068): a marker here (no rendering or input).
package net.minecraft;

public interface class_4068 {
}
