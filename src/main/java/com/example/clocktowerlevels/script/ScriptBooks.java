/*
 * Builds written books from saved scripts and role storage. Each library book lists a script's
 * roles, sorted by RoleStorage, under a gold heading per role type. Types that RoleStorage ranks
 * at 90 or beyond are merged into Other, and the lines are split into 14-line pages. The vote book
 * has one yellow line per script that runs /script vote with that name when clicked, and a custom
 * data flag marks it so removeVoteBooks can find every copy.
 */
package com.example.clocktowerlevels.script;

import com.example.clocktowerlevels.book.BotcBookFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * The script library's books and the Script Vote book.
 */
public final class ScriptBooks {
    /**
     * Boolean key in custom data; any stack carrying it as true counts as a vote book and is
     * removed.
     */
    private static final String VOTE_BOOK_TAG = "clocktower_script_vote_book";
    /** A written book page shows 14 lines. */
    private static final int LINES_PER_PAGE = 14;

    private ScriptBooks() {
    }

    /** One book per saved script, titled with its name, listing its roles by type. */
    public static List<class_1799> buildLibraryBooks(MinecraftServer server) {
        Map<String, RoleInfo> all = RoleStorage.allRoles(server);
        List<class_1799> books = new ArrayList<>();
        for (ScriptLibraryState.SavedScript script : ScriptLibraryState.get(server).sortedScripts()) {
            List<RoleInfo> roles = new ArrayList<>();
            for (String id : script.roles) {
                RoleInfo info = all.get(id);
                // A role missing from storage still appears, named by RoleStorage.prettyRoleId and
                // with an empty type.
                roles.add(info != null ? info : new RoleInfo(id, RoleStorage.prettyRoleId(id), "", "", ""));
            }
            roles.sort(RoleStorage::compareRoleInfoForScript);
            List<class_2561> pages = new ArrayList<>();
            String type = null;
            List<class_2561> lines = new ArrayList<>();
            for (RoleInfo role : roles) {
                String roleType = RoleStorage.typeOrder(role.type()) < 90 ? role.type() : "Other";
                if (!roleType.equals(type)) {
                    // A new type flushes the lines so far, so every type group starts on a fresh
                    // page; on the first role the list is empty and adds no page.
                    pages.addAll(pages(lines));
                    lines.clear();
                    lines.add(class_2561.method_43470(roleType).method_27692(class_124.field_1065));
                    type = roleType;
                }
                lines.add(class_2561.method_43470(role.displayName()));
            }
            // Flushes the last group, since the loop never reaches another type change for it.
            pages.addAll(pages(lines));
            books.add(BotcBookFactory.writtenBook(script.name, "Script Library", pages));
        }
        return books;
    }

    /** Every online player ends with exactly one Script Vote book, one clickable line per script. */
    public static void giveVoteBookToAll(MinecraftServer server, List<ScriptLibraryState.SavedScript> scripts) {
        List<class_2561> lines = new ArrayList<>();
        for (ScriptLibraryState.SavedScript script : scripts) {
            String command = "/script vote " + script.name;
            lines.add(class_2561.method_43470(script.name).method_27692(class_124.field_1054)
                    .method_27694(style -> style.method_10958(new class_2558(class_2558.class_2559.field_11750, command))));
        }
        List<class_2561> pages = pages(lines);
        for (class_3222 player : server.method_3760().method_14571()) {
            // Removing old copies first is what keeps one vote book per player once the new one is
            // added.
            removeVoteBooks(player);
            // Built per player so no two inventories share one stack; only the page list is
            // shared.
            class_1799 book = BotcBookFactory.writtenBook("Script Vote", "Storyteller", pages);
            class_2487 tag = new class_2487();
            tag.method_10556(VOTE_BOOK_TAG, true);
            book.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
            player.method_31548().method_7394(book);
            // Pushes the inventory change to the client.
            player.field_7498.method_7623();
        }
    }

    public static void removeVoteBooks(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) removeVoteBooks(player);
    }

    private static void removeVoteBooks(class_3222 player) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            // Stacks without custom data read as empty data, whose flag is false, so they are
            // kept.
            if (inv.method_5438(i).method_57825(class_9334.field_49628, class_9279.field_49302).method_57461().method_10577(VOTE_BOOK_TAG)) {
                inv.method_5447(i, class_1799.field_8037);
            }
        }
        player.field_7498.method_7623();
    }

    private static List<class_2561> pages(List<class_2561> lines) {
        List<class_2561> pages = new ArrayList<>();
        // 30 lines give pages of 14, 14 and 2; no lines give no pages.
        for (int from = 0; from < lines.size(); from += LINES_PER_PAGE) {
            class_5250 page = class_2561.method_43473();
            for (int i = from; i < Math.min(lines.size(), from + LINES_PER_PAGE); i++) {
                // Lines are joined with a newline between them, with none after the last.
                if (i > from) page.method_27693("\n");
                page.method_10852(lines.get(i));
            }
            pages.add(page);
        }
        return pages;
    }
}
