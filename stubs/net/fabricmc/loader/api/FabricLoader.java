// Stand-in for Fabric Loader's FabricLoader: entrypoints read with Gson from every fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** New instances (no-arg constructors) of the classes listed under entrypoints.<key>, as strings or {"value": name}. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        try {
            ClassLoader loader = FabricLoader.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(key)) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                    String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    // The whole name goes to Class.forName, so Fabric Loader's "Class::member"
                    // references fail here, and any adapter field is ignored.
                    Class<?> c = Class.forName(name, true, loader);
                    if (!type.isAssignableFrom(c)) {
                        throw new IllegalStateException("Entrypoint " + key + " " + name + " is not a " + type.getName());
                    }
                    result.add(type.cast(c.getDeclaredConstructor().newInstance()));
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            // Fabric Loader reports these failures as an EntrypointException.
            throw new IllegalStateException("Could not create the " + key + " entrypoints", e);
        }
        return result;
    }
}
