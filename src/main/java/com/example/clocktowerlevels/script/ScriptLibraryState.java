/*
 * Reads and writes the saved-script library in the server's command storage under STORAGE_ID. get
 * loads the stored root compound once, or an empty one if nothing is stored, and each instance
 * then works on that snapshot. save and setActive change the root and then write the whole root
 * back through write. sortedScripts rebuilds SavedScript values from the root. cleanName is the
 * one rule for turning typed names into keys, so names that differ only in spacing map to the same
 * entry.
 */
package com.example.clocktowerlevels.script;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Saved scripts and the active one, kept in the clocktower_levels:script_library command storage.
 */
public final class ScriptLibraryState {
    public static final class_2960 STORAGE_ID = class_2960.method_60655("clocktower_levels", "script_library");

    private final MinecraftServer server;
    private final class_2487 root;

    private ScriptLibraryState(MinecraftServer server, class_2487 root) {
        this.server = server;
        this.root = root;
    }

    /**
     * The root is never null. A missing storage entry gives an empty compound, and nothing reaches
     * storage until save or setActive calls write.
     */
    public static ScriptLibraryState get(MinecraftServer server) {
        class_2487 root = server.method_22827().method_22546(STORAGE_ID);
        return new ScriptLibraryState(server, root == null ? new class_2487() : root);
    }

    public List<SavedScript> sortedScripts() {
        List<SavedScript> out = new ArrayList<>();
        class_2487 scripts = root.method_10562("scripts");
        for (String name : scripts.method_10541()) {
            // Entries that fail this type check are left out of the result rather than read as
            // scripts.
            if (!scripts.method_10573(name, 10)) continue;
            class_2487 s = scripts.method_10562(name);
            List<String> roles = new ArrayList<>();
            class_2499 list = s.method_10554("roles", 8);
            for (int i = 0; i < list.size(); i++) roles.add(list.method_10608(i));
            out.add(new SavedScript(name, roles, s.method_10537("saved_at")));
        }
        // The sort ignores case, so "bad moon" comes before "Trouble Brewing". A plain compareTo
        // would put the capital T first.
        out.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return out;
    }

    /** Saves the roles under the cleaned name, replacing a script saved under that name. */
    public SavedScript save(String name, Collection<String> roleIds) {
        // The cleaned name is the key, so saving as "Trouble   Brewing" replaces an entry saved as
        // "Trouble Brewing".
        String clean = cleanName(name);
        class_2499 roles = new class_2499();
        for (String role : roleIds) roles.add(class_2519.method_23256(role));
        class_2487 script = new class_2487();
        script.method_10566("roles", roles);
        // One timestamp feeds both the stored saved_at and the returned SavedScript, so the two
        // always match.
        long now = System.currentTimeMillis();
        script.method_10544("saved_at", now);
        class_2487 scripts = root.method_10562("scripts");
        scripts.method_10566(clean, script);
        root.method_10566("scripts", scripts);
        write();
        // The returned roles are a new list in roleIds iteration order, separate from the caller's
        // collection.
        return new SavedScript(clean, new ArrayList<>(roleIds), now);
    }

    public void setActive(String name) {
        // The name is cleaned like saved names so that it can match a library key. It is not
        // checked against the saved scripts.
        root.method_10582("active", cleanName(name));
        write();
    }

    private void write() {
        server.method_22827().method_22547(STORAGE_ID, root);
    }

    /** Trims the name and folds inner runs of whitespace into one space. */
    public static String cleanName(String value) {
        // A null value yields an empty string. For example, "  Chef \t Night " becomes "Chef
        // Night".
        return value == null ? "" : value.trim().replaceAll("\\s+", " ");
    }

    public static final class SavedScript {
        public final String name;
        public final List<String> roles;
        public final long savedAtMillis;

        public SavedScript(String name, List<String> roles, long savedAtMillis) {
            this.name = name;
            this.roles = roles;
            this.savedAtMillis = savedAtMillis;
        }
    }
}
