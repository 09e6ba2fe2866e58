// Stand-in for Minecraft's Hand; its constants have no intermediary names in the tables, so they keep the yarn names.
package net.minecraft;

public enum class_1268 {
    MAIN_HAND,
    OFF_HAND
}
