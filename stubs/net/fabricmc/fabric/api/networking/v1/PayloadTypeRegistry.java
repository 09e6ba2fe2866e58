// Stand-in for Fabric API's PayloadTypeRegistry: the codec registered for each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Only the play registries exist here, while Fabric also has configuration-phase ones, and
 * register returns nothing here, whereas Fabric's returns the payload type.
 */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>("play S2C");
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>("play C2S");
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new HashMap<>();
    private final String name;

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return C2S;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException(name + " payload type " + id + " is already registered");
        }
    }

    /** Driver: the payload encoded with its codec into a new class_9129 and decoded back, as a connection would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_8710 transfer(class_8710 payload) {
        class_9139 codec = codecs.get(payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException(name + " payload type " + payload.method_56479() + " is not registered");
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        return (class_8710) codec.decode(buf);
    }
}
