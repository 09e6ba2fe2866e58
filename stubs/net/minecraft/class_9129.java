// Stand-in for Minecraft's RegistryByteBuf (class_9129); the driver no-arg constructor makes an empty buffer.
package net.minecraft;

public class class_9129 extends class_2540 {
}
