// Stand-in for Minecraft's ComponentType.
package net.minecraft;

public final class class_9331<T> {
}
