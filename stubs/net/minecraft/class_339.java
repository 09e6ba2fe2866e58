// Stand-in for Minecraft's ClickableWidget (class_339): position, size and message.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068, class_6379 {
    protected int field_22758;
    protected int field_22759;
    private int field_22760;
    private int field_22761;
    private class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        field_22760 = x;
        field_22761 = y;
        field_22758 = width;
        field_22759 = height;
        this.message = message;
    }

    public int method_46426() {
        return field_22760;
    }

    public int method_25368() {
        return field_22758;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25348(double mouseX, double mouseY) {
    }
}
