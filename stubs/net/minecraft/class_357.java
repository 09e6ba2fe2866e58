// Stand-in for Minecraft's SliderWidget (class_357): a click sets the value from the mouse x as the game does.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        field_22753 = value;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        double old = field_22753;
        field_22753 = Math.max(0.0D, Math.min(1.0D, (mouseX - (method_46426() + 4)) / (double) (field_22758 - 8)));
        // As in the game: applyValue only when the value changed, updateMessage always.
        if (old != field_22753) {
            method_25344();
        }
        method_25346();
    }

    protected abstract void method_25346();

    protected abstract void method_25344();
}
