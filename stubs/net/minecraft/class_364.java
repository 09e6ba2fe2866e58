// Stand-in for Minecraft's Element (class_364): a marker here (no rendering or input).
package net.minecraft;

public interface class_364 {
}
