package com.example.clocktowerlevels.book;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_7716;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

public final class BotcBookFactory {
    private BotcBookFactory() {
    }

    /**
     * Generation 0 is an original copy; the last flag marks the pages as already resolved. Title
     * and pages carry no separate filtered form.
     */
    public static class_1799 writtenBook(String title, String author, List<class_2561> pages) {
        List<class_9262<class_2561>> raw = new ArrayList<>();
        for (class_2561 page : pages) raw.add(class_9262.method_57137(page));
        class_1799 book = new class_1799(class_1802.field_8360);
        book.method_57379(class_9334.field_49606, new class_9302(class_9262.method_57137(title), author, 0, raw, true));
        return book;
    }

    /**
     * Fills every chiseled bookshelf within the cube of the given radius around the center, top
     * row first, then by x, then by z, six books a shelf. Every slot is rewritten, so old books
     * go; books past the last slot are left out.
     */
    public static void replaceBookshelfClusterContents(class_1937 world, class_2338 center, List<class_1799> books, int radius) {
        // A null world or center leaves every shelf untouched.
        if (world == null || center == null) return;
        int next = 0;
        for (int y = radius; y >= -radius; y--) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = new class_2338(center.method_10263() + x, center.method_10264() + y, center.method_10260() + z);
                    if (!(world.method_8321(pos) instanceof class_7716 shelf)) continue;
                    for (int slot = 0; slot < shelf.method_5439(); slot++) {
                        // next moves on only when a book is placed. With two six-slot shelves and
                        // 8 books, the first gets books 0–5 and the second gets 6–7 plus four
                        // empty slots.
                        shelf.method_5447(slot, next < books.size() ? books.get(next++) : class_1799.field_8037);
                    }
                }
            }
        }
    }
}
