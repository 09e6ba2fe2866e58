// Stand-in for Minecraft's PlayerScreenHandler: counts syncs.
package net.minecraft;

public class class_1723 {
    private int updates;

    public void method_7623() { updates++; }

    // Driver: how many times sendContentUpdates ran.
    public int updates() { return updates; }
}
