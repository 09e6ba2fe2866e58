/*
 * Checks how the library spots in Alice's dream fill nearby shelves with written books. The
 * constructor stores Alice's plot at 0 64 0, the script_library spot at x 10 and the case_library
 * spot at x -10. Each test places shelves in the dream world, stores roles, scripts or case files,
 * and then triggers a refresh or calls BotcBookFactory directly. Results are read back as titles
 * of non-empty slots and as the page strings of one book.
 */
package com.example.clocktowerlevels;

import static com.example.clocktowerlevels.TestHost.role;
import static com.example.clocktowerlevels.TestHost.store;
import static com.example.clocktowerlevels.TestHost.strings;
import static net.minecraft.class_2487.compound;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.clocktowerlevels.book.BotcBookFactory;
import com.example.clocktowerlevels.dream.DreamTeleportManager;
import com.example.clocktowerlevels.dream.display.DreamDisplayManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7716;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class LibraryTest {
    private final MinecraftServer server = TestHost.server();
    private final class_3218 dream = DreamTeleportManager.dreamWorld(server);
    private final class_3222 alice = server.addPlayer("Alice");

    LibraryTest() {
        store(server, "clocktower_levels", "dream_state", compound("owners", compound(alice.method_5845(), compound("x", 0, "y", 64, "z", 0))));
        store(server, "clocktower_levels", "display_spots", compound("spots", compound(
                "script_library", compound("x", 10.0D, "y", 0.0D, "z", 0.0D),
                "case_library", compound("x", -10.0D, "y", 0.0D, "z", 0.0D))));
    }

    /**
     * The shelf is added to the dream world so that the refreshes can find it near a spot.
     */
    private class_7716 shelf(int x, int y, int z) {
        class_7716 shelf = new class_7716(new class_2338(x, y, z));
        dream.method_8438(shelf);
        return shelf;
    }

    /**
     * Titles of non-empty slots in slot order, so empty slots leave no gaps in the list.
     */
    private static List<String> titles(class_7716 shelf) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < shelf.method_5439(); i++) if (!shelf.method_5438(i).method_7960()) out.add(shelf.method_5438(i).method_7964().getString());
        return out;
    }

    private static List<String> pages(class_1799 book) {
        return strings(book.method_57824(class_9334.field_49606).method_57525(false));
    }

    @Test
    void scriptLibraryShelvesHoldOneBookPerSavedScript() {
        class_7716 shelf = shelf(10, 65, 0);
        // A stray item in slot 5 must be gone after the refresh, since only two titles remain.
        shelf.method_5447(5, new class_1799(class_1802.field_8643));
        store(server, "clock", "roles", compound("imp", role("Imp", "red", "Each night, choose a player: they die.", true),
                "washerwoman", role("Washerwoman", "blue", "You start knowing a Townsfolk.", true),
                "baron", role("Baron", "dark_red", "There are extra Outsiders in play.", true),
                "fang_gu", compound("default_team", "evil"), "zombuul", compound("default_team", "evil")));
        // Trouble Brewing names snake_charmer, which has no stored role.
        store(server, "clocktower_levels", "script_library", compound("scripts", compound(
                "Trouble Brewing", compound("roles", List.of("imp", "washerwoman", "baron", "snake_charmer", "zombuul", "fang_gu")),
                "bad moon", compound("roles", List.of("imp")))));
        DreamDisplayManager.refreshScriptLibraries(server);
        assertEquals(List.of("bad moon", "Trouble Brewing"), titles(shelf));
        // Each page's second line is its first role. There is no Outsider page because no listed
        // role is an Outsider.
        assertEquals(List.of("Washerwoman", "Baron", "Imp", "Fang Gu"), pages(shelf.method_5438(1)).stream().map(p -> p.split("\n")[1]).toList());
        // Names are built from ids when no role name is stored, so fang_gu becomes "Fang Gu".
        assertEquals("Other\nFang Gu\nSnake Charmer\nZombuul", pages(shelf.method_5438(1)).get(3), "Evil, Good and unknown types share one heading");
        assertEquals("Townsfolk\nWasherwoman", pages(shelf.method_5438(1)).get(0));
    }

    @Test
    void caseLibraryShelvesHoldOneBookPerCaseFile() {
        // The shelf is one block below the plot height and one block off in z, and it is still
        // filled.
        class_7716 shelf = shelf(-10, 63, 1);
        store(server, "clocktower_levels", "case_files", compound("cases", compound(
                "b_case", compound("title", "The Second Death", "author", "Clerk", "pages", List.of("Found at dawn.", "No witnesses.")),
                "a_case", compound("pages", List.of("Untitled.")))));
        alice.moveTo(dream, 0.5, 64, 0.5, 0, 0);
        // The kind name is given with a space and capitals, not as the spot key case_library.
        DreamDisplayManager.previewDisplay(alice, "Case Library");
        assertEquals(List.of("a_case", "The Second Death"), titles(shelf));
        assertEquals(List.of("Found at dawn.", "No witnesses."), pages(shelf.method_5438(1)));
    }

    @Test
    void shelvesFillTopRowFirstThenByXAndZDroppingOverflowAndSkippingDisabledSpots() {
        class_7716 low = shelf(-11, 64, 0);
        class_7716 top = shelf(-9, 65, 0);
        class_7716 lowFarZ = shelf(-11, 64, 2);
        // The stray item in slot 3 must be overwritten when books 13 to 18 are placed.
        lowFarZ.method_5447(3, new class_1799(class_1802.field_8643));
        // This shelf is four blocks above the centre, outside the radius of 3, so it gets nothing.
        shelf(-10, 68, 0);
        List<class_1799> books = new ArrayList<>();
        for (int i = 1; i <= 20; i++) books.add(BotcBookFactory.writtenBook("Book " + i, "", List.of(class_2561.method_43470("page"))));
        // Three shelves of six slots take books 1 to 18. The top row fills first, then x and z
        // order decides between the two low shelves. Books 19 and 20 are dropped.
        BotcBookFactory.replaceBookshelfClusterContents(dream, new class_2338(-10, 64, 0), books, 3);
        assertEquals(List.of("Book 1", "Book 2", "Book 3", "Book 4", "Book 5", "Book 6"), titles(top));
        assertEquals("Book 7", titles(low).get(0));
        assertEquals(List.of("Book 13", "Book 14", "Book 15", "Book 16", "Book 17", "Book 18"), titles(lowFarZ));

        // enabled false on the spot means the refresh below must leave Book 1 in place.
        store(server, "clocktower_levels", "display_spots", compound("spots", compound("case_library", compound("x", -10.0D, "y", 0.0D, "z", 0.0D, "enabled", false))));
        DreamDisplayManager.refreshCaseLibraries(server);
        assertEquals("Book 1", titles(top).get(0), "a disabled spot leaves its shelves alone");
    }
}
