// Stand-in for Minecraft's PlayerScreenHandler: there is no real client screen to sync to.
package net.minecraft;

public class class_1723 {
    public void method_7623() { }
}
