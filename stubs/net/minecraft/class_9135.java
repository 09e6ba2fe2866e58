// Stand-in for Minecraft's PacketCodecs (class_9135): VAR_INT only.
package net.minecraft;

public interface class_9135 {
    class_9139<class_2540, Integer> field_48550 = class_9139.method_56437(class_2540::method_10804, class_2540::method_10816);
}
