package com.example.clocktowerlevels.casefile;

import com.example.clocktowerlevels.book.BotcBookFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Case files kept in the clocktower_levels:case_files command storage, shelved in the case library.
 */
public final class CaseFileManager {
    public static final class_2960 STORAGE_ID = class_2960.method_60655("clocktower_levels", "case_files");

    private CaseFileManager() {
    }

    /** One written book per case, ordered by case id; a case without a title is titled by its id. */
    public static List<class_1799> buildLibraryBooks(MinecraftServer server) {
        List<class_1799> books = new ArrayList<>();
        class_2487 root = server.method_22827().method_22546(STORAGE_ID);
        // Without the storage there are no cases and the list is empty.
        class_2487 cases = root == null ? new class_2487() : root.method_10562("cases");
        // Ids sort as text, so "case10" comes before "case2".
        for (String id : new TreeSet<>(cases.method_10541())) {
            // Entries that are not compounds are skipped.
            if (!cases.method_10573(id, 10)) continue;
            class_2487 c = cases.method_10562(id);
            String title = c.method_10558("title").isBlank() ? id : c.method_10558("title");
            List<class_2561> pages = new ArrayList<>();
            // Only string pages are read; a list of any other element type yields no pages.
            class_2499 list = c.method_10554("pages", 8);
            for (int i = 0; i < list.size(); i++) pages.add(class_2561.method_43470(list.method_10608(i)));
            // A missing author reads as an empty string.
            books.add(BotcBookFactory.writtenBook(title, c.method_10558("author"), pages));
        }
        return books;
    }
}
