// Stand-in for Minecraft's Formatting: the mod's colours only.
package net.minecraft;

public enum class_124 {
    field_1054, // YELLOW
    field_1065, // GOLD
    field_1061, // RED
    field_1060, // GREEN
    field_1080, // GRAY
    field_1076 // LIGHT_PURPLE
}
