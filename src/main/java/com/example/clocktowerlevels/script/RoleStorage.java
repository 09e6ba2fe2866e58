/*
 * Reads the role compounds in the clock:roles command storage and turns each into a RoleInfo.
 * Regular expressions pull the display name, role type and ability text out of the stored JSON
 * text strings. A role is enabled when its compound has a true enabled flag. loadEnabledRoles
 * rewrites that flag and the checkbox text for every role, then runs a datapack function to
 * rebuild the script. Script ordering sorts by type rank, with Townsfolk first and unknown types
 * last, then by display name ignoring case.
 */
package com.example.clocktowerlevels.script;

import com.example.clocktowerlevels.ClocktowerLevelsMod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4565;
import net.minecraft.server.MinecraftServer;

/**
 * Reads and updates role data kept in the clock:roles command storage.
 */
public final class RoleStorage {
    public static final class_2960 ROLES_ID = class_2960.method_60655("clock", "roles");
    public static final class_2960 SCRIPT_ID = class_2960.method_60655("clock", "script");
    /**
     * Written verbatim into each role's enabled-text: JSON text strings with a checkbox glyph,
     * green for enabled and red for disabled.
     */
    private static final String ENABLED_TEXT = "{\"text\":\"☑\",\"color\":\"green\"}";
    private static final String DISABLED_TEXT = "{\"text\":\"☐\",\"color\":\"red\"}";

    /**
     * Captures the value of every "text" key and allows backslash escapes inside the quotes;
     * {"text":"Imp"} yields Imp.
     */
    private static final Pattern TEXT_FIELD = Pattern.compile("\\\"text\\\"\\s*:\\s*\\\"((?:\\\\.|[^\\\"])*)\\\"");
    /**
     * Allows single, double or no quotes around the key and value, and captures a lowercase colour
     * name such as dark_red.
     */
    private static final Pattern COLOR_FIELD = Pattern.compile("color['\\\"]?\\s*:\\s*['\\\"]?([a-z_]+)");
    /**
     * Captures every double-quoted string, keys and values alike.
     */
    private static final Pattern QUOTED = Pattern.compile("\\\"((?:\\\\.|[^\\\"])*)\\\"");

    private RoleStorage() {
    }

    public static Map<String, RoleInfo> allRoles(MinecraftServer server) {
        Map<String, RoleInfo> out = new LinkedHashMap<>();
        if (server == null) {
            return out;
        }
        // A missing storage gives an empty map. Keys are sorted so the map iterates
        // alphabetically, and only entries passing method_10573(id, 10) are read.
        class_2487 roles = server.method_22827().method_22546(ROLES_ID);
        if (roles == null) {
            return out;
        }
        List<String> keys = new ArrayList<>(roles.method_10541());
        keys.sort(Comparator.naturalOrder());
        for (String id : keys) {
            if (!roles.method_10573(id, 10)) {
                continue;
            }
            class_2487 r = roles.method_10562(id);
            out.put(id, infoFromNbt(id, r));
        }
        return out;
    }

    public static List<String> enabledRoleIds(MinecraftServer server) {
        List<String> out = new ArrayList<>();
        if (server == null) {
            return out;
        }
        class_2487 roles = server.method_22827().method_22546(ROLES_ID);
        if (roles == null) {
            return out;
        }
        for (String id : roles.method_10541()) {
            if (!roles.method_10573(id, 10)) {
                continue;
            }
            class_2487 r = roles.method_10562(id);
            // A role counts only if the enabled key exists and reads true, so roles whose key
            // loadEnabledRoles removed are skipped.
            if (r.method_10545("enabled") && r.method_10577("enabled")) {
                out.add(id);
            }
        }
        // Sorted by id alone, ignoring case; the type ordering is applied later by enabledRoles.
        out.sort(RoleStorage::compareRoleIdsForScript);
        return out;
    }

    public static List<RoleInfo> enabledRoles(MinecraftServer server) {
        // Reads the storage twice, once through allRoles and once through enabledRoleIds. Ids
        // missing from the map are skipped, and the result is re-sorted by type and then name.
        Map<String, RoleInfo> all = allRoles(server);
        List<RoleInfo> out = new ArrayList<>();
        for (String id : enabledRoleIds(server)) {
            RoleInfo info = all.get(id);
            if (info != null) {
                out.add(info);
            }
        }
        out.sort(RoleStorage::compareRoleInfoForScript);
        return out;
    }

    /**
     * Marks exactly the given roles as enabled in clock:roles, then runs the datapack function
     * that rebuilds the script.
     */
    public static void loadEnabledRoles(MinecraftServer server, Collection<String> roleIds) {
        if (server == null) {
            return;
        }
        // Ids are trimmed and blank ones dropped, so " imp " matches the key imp; a null roleIds
        // disables every role.
        Set<String> wanted = new HashSet<>();
        if (roleIds != null) {
            for (String role : roleIds) {
                if (role != null && !role.isBlank()) {
                    wanted.add(role.trim());
                }
            }
        }
        class_4565 storage = server.method_22827();
        class_2487 roles = storage.method_22546(ROLES_ID);
        if (roles == null) {
            roles = new class_2487();
        }
        // Iterates over a copy of the key set because method_10566 writes back into the same
        // compound inside the loop.
        for (String id : new ArrayList<>(roles.method_10541())) {
            if (!roles.method_10573(id, 10)) {
                continue;
            }
            class_2487 r = roles.method_10562(id);
            if (wanted.contains(id)) {
                r.method_10556("enabled", true);
                r.method_10582("enabled-text", ENABLED_TEXT);
            } else {
                // A disabled role loses the enabled key rather than getting false; enabledRoleIds
                // treats both cases the same.
                r.method_10551("enabled");
                r.method_10582("enabled-text", DISABLED_TEXT);
            }
            roles.method_10566(id, r);
        }
        // A storage that did not exist is saved as an empty compound, and the rebuild function
        // still runs.
        storage.method_22547(ROLES_ID, roles);
        rebuildDatapackScript(server, null);
    }

    public static void rebuildDatapackScript(MinecraftServer server, class_3222 storyteller) {
        if (server == null) {
            return;
        }
        // With no storyteller the server's own command source is used, otherwise the
        // storyteller's; both go through method_9206(4) and method_9217 before the function runs.
        class_2168 src = storyteller == null
                ? server.method_3739().method_9206(4).method_9217()
                : storyteller.method_64396().method_9206(4).method_9217();
        try {
            server.method_3734().method_44252(src, "function clock:re-add-roles-to-script");
        } catch (Throwable t) {
            ClocktowerLevelsMod.LOGGER.warn("[{}] failed to rebuild datapack script book: {}", "clocktower_levels", t.toString());
        }
    }

    public static void giveStorytellerBooks(class_3222 storyteller) {
        if (storyteller == null || storyteller.method_5682() == null) {
            return;
        }
        try {
            storyteller.method_5682().method_3734().method_44252(
                    storyteller.method_64396().method_9206(4).method_9217(),
                    "function clock:give-storyteller-books"
            );
        } catch (Throwable t) {
            ClocktowerLevelsMod.LOGGER.warn("[{}] failed to give storyteller books: {}", "clocktower_levels", t.toString());
        }
    }

    public static RoleInfo infoFromNbt(String id, class_2487 role) {
        // A blank name falls back to setup-name. A null role gives the prettified id as its name,
        // the type Good, and an empty ability and team.
        String json = role == null ? "" : role.method_10558("name");
        if (json.isBlank() && role != null) {
            json = role.method_10558("setup-name");
        }
        String name = firstText(json);
        if (name.isBlank()) {
            name = prettyRoleId(id);
        }
        // An explicit type word found in any text value wins; otherwise the type is inferred from
        // colours and default_team.
        String type = typeFromJson(json);
        if (type.isBlank()) {
            type = typeFromTeamAndColor(role, json);
        }
        String ability = abilityFromJson(json, name, type);
        String team = role == null ? "" : role.method_10558("default_team");
        return new RoleInfo(id, name, type, ability, team);
    }

    public static String prettyRoleId(String id) {
        if (id == null || id.isBlank()) {
            return "Unknown";
        }
        // Hyphens become underscores, empty parts from doubled separators are skipped, and each
        // part's first letter is upper-cased: fortune-teller becomes Fortune Teller, and a__b
        // becomes A B.
        String[] parts = id.replace('-', '_').split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isBlank()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(p.charAt(0)));
            if (p.length() > 1) {
                sb.append(p.substring(1));
            }
        }
        return sb.toString();
    }

    public static int typeOrder(String type) {
        if (type == null) {
            return 90;
        }
        // Null and unknown types, including the Good and Evil results of typeFromTeamAndColor,
        // rank 90 and sort after Fabled at 60.
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "townsfolk" -> 10;
            case "outsider" -> 20;
            case "minion" -> 30;
            case "demon" -> 40;
            case "traveller", "traveler" -> 50;
            case "fabled" -> 60;
            default -> 90;
        };
    }

    public static int compareRoleInfoForScript(RoleInfo a, RoleInfo b) {
        int t = Integer.compare(typeOrder(a.type()), typeOrder(b.type()));
        if (t != 0) {
            return t;
        }
        // Ties within a type are broken by display name, ignoring case.
        return a.displayName().compareToIgnoreCase(b.displayName());
    }

    private static int compareRoleIdsForScript(String a, String b) {
        return a.compareToIgnoreCase(b);
    }

    private static String firstText(String json) {
        if (json == null) {
            return "";
        }
        Matcher m = TEXT_FIELD.matcher(json);
        // Returns the first non-blank text value, so leading empty or whitespace-only parts are
        // skipped.
        while (m.find()) {
            String s = unescapeJson(m.group(1)).trim();
            if (!s.isBlank()) {
                return s;
            }
        }
        return "";
    }

    private static String typeFromJson(String json) {
        if (json == null || json.isBlank()) {
            return "";
        }
        Matcher m = TEXT_FIELD.matcher(json);
        while (m.find()) {
            // Each text value is compared whole after removing spaces and hyphens, so "Towns-folk"
            // matches but a sentence containing the word does not.
            String explicit = exactRoleType(unescapeJson(m.group(1)).trim());
            if (!explicit.isBlank()) {
                return explicit;
            }
        }
        return "";
    }

    private static String exactRoleType(String text) {
        if (text == null) {
            return "";
        }
        String t = text.trim().toLowerCase(Locale.ROOT).replace(" ", "").replace("-", "");
        return switch (t) {
            case "townsfolk" -> "Townsfolk";
            case "outsider" -> "Outsider";
            case "minion" -> "Minion";
            case "demon" -> "Demon";
            case "traveller", "traveler" -> "Traveller";
            case "fabled" -> "Fabled";
            default -> "";
        };
    }

    private static String typeFromTeamAndColor(class_2487 role, String json) {
        String lower = json == null ? "" : json.toLowerCase(Locale.ROOT);
        // Gold is tested on the raw JSON in three quoting styles before any other colour.
        if (lower.contains("\"color\":\"gold\"") || lower.contains("'color':'gold'") || lower.contains("color:'gold'")) {
            return "Fabled";
        }
        // The other colours are tested on the colour values alone, so a word such as "tired" in
        // the ability text is not read as red.
        StringBuilder colors = new StringBuilder();
        Matcher c = COLOR_FIELD.matcher(lower);
        while (c.find()) {
            colors.append(c.group(1)).append(' ');
        }
        lower = colors.toString();
        // The checks use contains, so dark_red must come before red and dark_blue before blue;
        // otherwise colours "white dark_red" would give Demon instead of Minion.
        if (lower.contains("dark_purple") || lower.contains("light_purple")) {
            return "Traveller";
        }
        if (lower.contains("dark_red")) {
            return "Minion";
        }
        if (lower.contains("red")) {
            return "Demon";
        }
        if (lower.contains("dark_blue")) {
            return "Outsider";
        }
        if (lower.contains("blue")) {
            return "Townsfolk";
        }
        // With no recognised colour, an evil default_team gives Evil, ignoring case; anything
        // else, including a missing team, gives Good.
        String team = role == null ? "" : role.method_10558("default_team").toLowerCase(Locale.ROOT);
        return "evil".equals(team) ? "Evil" : "Good";
    }

    private static String abilityFromJson(String json, String name, String type) {
        if (json == null || json.isBlank()) {
            return "";
        }
        // The marker is the raw characters backslash, n, quote, comma, quote. The ability is the
        // unescaped text after the marker up to the next quote, comma, quote, backslash, n.
        // Example: ..."\n","Each night, learn a number.","\n... gives Each night, learn a number.
        String marker = "\\n\",\"";
        int start = json.indexOf(marker);
        if (start >= 0) {
            start += marker.length();
            int end = json.indexOf("\",\"\\n", start);
            if (end > start) {
                String s = unescapeJson(json.substring(start, end)).trim();
                if (!s.isBlank()) {
                    return s;
                }
            }
        }
        // Fallback: the longest quoted string that is not blank, the name, the type or one of the
        // listed key words; on equal length the first one found is kept.
        String best = "";
        Matcher m = QUOTED.matcher(json);
        while (m.find()) {
            String s = unescapeJson(m.group(1)).trim();
            if (s.isBlank()
                    || s.equals(name)
                    || s.equals(type)
                    || s.equals("text")
                    || s.equals("color")
                    || s.equals("hoverEvent")
                    || s.equals("contents")) {
                continue;
            }
            if (s.length() > best.length()) {
                best = s;
            }
        }
        return best;
    }

    private static String unescapeJson(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        boolean esc = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (esc) {
                switch (c) {
                    case 'n' -> out.append('\n');
                    case 'r' -> out.append('\r');
                    case 't' -> out.append('\t');
                    case '"' -> out.append('"');
                    case '\\' -> out.append('\\');
                    default -> out.append(c);
                }
                esc = false;
            } else if (c == '\\') {
                esc = true;
            } else {
                out.append(c);
            }
        }
        if (esc) {
            out.append('\\');
        }
        return out.toString();
    }
}
