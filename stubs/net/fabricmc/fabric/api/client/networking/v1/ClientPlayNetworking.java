// Stand-in for Fabric API's ClientPlayNetworking: sends from the current class_310 stand-in client's player.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes and decodes the payload with its playC2S codec and hands it to the server receivers, from class_310.method_1551()'s player. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        // Decoded and handed to the server receivers at once, on this thread; Fabric sends it over
        // the connection instead.
        ServerPlayNetworking.receive(client.player(), PayloadTypeRegistry.playC2S().transfer(payload));
    }

    /** Driver (used by ServerPlayNetworking.send): a decoded payload arriving at that client. */
    @SuppressWarnings("unchecked")
    public static void receive(class_310 client, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, new Context(client));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
