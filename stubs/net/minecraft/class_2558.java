// Stand-in for Minecraft's ClickEvent (a record: the accessors are getAction and getValue).
package net.minecraft;

public record class_2558(class_2559 method_10845, String method_10844) {
    // Stand-in for ClickEvent.Action: RUN_COMMAND only.
    public enum class_2559 { field_11750 }
}
