/*
 * Checks the /script save and /script vote commands end to end on TestHost's server. Saving stores
 * the enabled roles under a cleaned name. Starting a vote hands each player a vote book whose
 * clickable lines run "/script vote <name>". Once every player in a test has voted, or after 600
 * ticks, the winner's roles become the enabled roles. The storyteller functions then run, the
 * active name is stored, the vote books are taken back, and winner and totals are broadcast.
 */
package com.example.clocktowerlevels;

import static com.example.clocktowerlevels.TestHost.role;
import static com.example.clocktowerlevels.TestHost.store;
import static com.example.clocktowerlevels.TestHost.strings;
import static net.minecraft.class_2487.compound;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.clocktowerlevels.dream.DreamTeleportManager;
import com.example.clocktowerlevels.script.RoleStorage;
import com.example.clocktowerlevels.script.ScriptLibraryState;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7716;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class ScriptVoteTest {
    private final MinecraftServer server = TestHost.server();
    private final class_3222 alice = server.addPlayer("Alice");
    private final class_3222 bob = server.addPlayer("Bob");

    ScriptVoteTest() {
        // Chef is disabled, so the first save captures only imp and washerwoman.
        store(server, "clock", "roles", compound("imp", role("Imp", "red", "They die.", true),
                "washerwoman", role("Washerwoman", "blue", "You start knowing a Townsfolk.", true),
                "chef", role("Chef", "blue", "You start knowing evil pairs.", false)));
    }

    /** The vote book lines a player can click, by their text, with the command each runs. */
    private static Map<String, String> voteLines(class_3222 player) {
        // The LinkedHashMap keeps the lines in page order. The assertTrue below fails if a second
        // marked book is found.
        Map<String, String> lines = new LinkedHashMap<>();
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            // Only stacks carrying the vote book's marker key are read.
            if (!stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57450("clocktower_script_vote_book")) continue;
            assertTrue(lines.isEmpty(), "one vote book only");
            for (class_2561 page : stack.method_57824(class_9334.field_49606).method_57525(false)) {
                for (class_2561 line : page.method_10855()) {
                    // Lines without a click action, such as headings, are skipped.
                    class_2558 click = line.method_10866().method_10970();
                    if (click != null) lines.put(line.getString(), click.method_10844());
                }
            }
        }
        return lines;
    }

    private List<String> broadcasts() {
        return strings(server.method_3760().broadcasts());
    }

    @Test
    void savedScriptsAreVotedOnAndTheWinnerBecomesTheScript() {
        class_3222 cara = server.addPlayer("Cara");
        store(server, "clocktower_levels", "dream_state", compound("owners", compound(alice.method_5845(), compound("x", 0, "y", 64, "z", 0))));
        // The library spot sits at the plot origin, so the shelf at 0 64 0 is refreshed on each
        // save.
        store(server, "clocktower_levels", "display_spots", compound("spots", compound("script_library", compound("x", 0.0D, "y", 0.0D, "z", 0.0D))));
        class_7716 shelf = new class_7716(new net.minecraft.class_2338(0, 64, 0));
        DreamTeleportManager.dreamWorld(server).method_8438(shelf);

        // The leading slash is accepted and the spaces are folded, so the name becomes "Trouble
        // Brewing".
        alice.runCommand("/script save Trouble   Brewing");
        assertEquals("Saved script Trouble Brewing with 2 roles.", strings(alice.messages()).get(0));
        // Only chef is enabled for the second save.
        RoleStorage.loadEnabledRoles(server, List.of("chef"));
        alice.runCommand("script save Chef Night");
        assertEquals("Chef Night", shelf.method_5438(0).method_7964().getString(), "saving refreshes the library shelves");

        alice.runCommand("/script vote");
        Map<String, String> lines = voteLines(bob);
        // Map.equals ignores order, so this checks only the names and their commands.
        assertEquals(Map.of("Chef Night", "/script vote Chef Night", "Trouble Brewing", "/script vote Trouble Brewing"), lines);
        server.method_3734().clearRan();
        // Alice and Bob pick Trouble Brewing and Cara picks Chef Night. Cara's vote is the last
        // one, and it closes the vote at 2 to 1.
        alice.runCommand(voteLines(alice).get("Trouble Brewing"));
        bob.runCommand(lines.get("Trouble Brewing"));
        cara.runCommand(voteLines(cara).get("Chef Night"));

        assertEquals(List.of("imp", "washerwoman"), RoleStorage.enabledRoleIds(server));
        // Filtering on level 4 keeps the functions the vote itself runs, in the order they ran.
        assertEquals(List.of("function clock:re-add-roles-to-script", "function clock:give-storyteller-books"),
                server.method_3734().ran().stream().filter(r -> r.command().startsWith("function") && r.level() == 4).map(r -> r.command()).toList());
        assertEquals("Trouble Brewing", server.method_22827().method_22546(ScriptLibraryState.STORAGE_ID).method_10558("active"));
        assertTrue(voteLines(bob).isEmpty(), "the vote books are taken back");
        assertEquals(List.of("Script vote started. Open the Script Vote book and choose one script.", "Script vote winner: Trouble Brewing.",
                "Script vote totals:", "- Trouble Brewing got 2 votes", "- Chef Night got 1 vote"), broadcasts());
    }

    @Test
    void voteMistakesAreAnsweredAndTheVoteClosesAfter600Ticks() {
        // The console source is refused because only players may vote.
        server.method_3734().method_44252(server.method_3739(), "script vote Solo");
        assertTrue(strings(server.consoleLog()).contains("Only players can vote for scripts."));
        bob.runCommand("script vote Solo");
        // A vote cannot start with an empty library.
        alice.runCommand("script vote");
        assertEquals("No saved scripts. Use /script save <name> first.", strings(alice.messages()).get(0));

        alice.runCommand("script save Solo");
        alice.runCommand("script vote");
        bob.runCommand("script vote Nope");
        // "SOLO" does not match "Solo", so options are matched with case. Bob's repeat vote after
        // that is refused.
        bob.runCommand("script vote SOLO");
        bob.runCommand("script vote Solo");
        assertEquals(List.of("No script vote is open.", "Script vote started. Open the Script Vote book and choose one script.", "Unknown script option.", "Voted for Solo.", "You have already voted for a script."),
                strings(bob.messages()));
        // Up to tick 599 only the start broadcast exists. Tick 600 closes the vote.
        server.tick(599);
        assertEquals(1, broadcasts().size());
        server.tick(1);
        assertTrue(broadcasts().contains("Script vote winner: Solo."));
    }

    @Test
    void tiesAreBrokenAtRandomAndTotalsListTheNewestScriptFirst() {
        // The saved_at values decide the order of the totals list.
        store(server, "clocktower_levels", "script_library", compound("scripts", compound(
                "Older", compound("roles", List.of("imp"), "saved_at", 100L),
                "Newer", compound("roles", List.of("chef"), "saved_at", 200L),
                "Unloved", compound("roles", List.of("washerwoman"), "saved_at", 300L))));
        class_3222 cara = server.addPlayer("Cara");
        class_3222 dan = server.addPlayer("Dan");
        alice.runCommand("script vote");
        alice.runCommand("script vote Older");
        bob.runCommand("script vote Newer");
        cara.runCommand("script vote Older");
        dan.runCommand("script vote Newer");
        List<String> told = broadcasts();
        assertTrue(told.get(1).matches("Script vote winner: (Older|Newer) \\(random tie break\\)\\."));
        // Newer (200) is listed above Older (100). Unloved has no votes and gets no line.
        assertEquals(List.of("Script vote totals:", "- Newer got 2 votes", "- Older got 2 votes"), told.subList(2, 5));

        alice.runCommand("script vote");
        // With no votes cast in 600 ticks, all three scripts tie at zero, so the winner comes from
        // a random tie break.
        server.tick(600);
        assertTrue(broadcasts().get(6).endsWith("(random tie break)."));
        assertEquals("No script votes were cast.", broadcasts().get(7));
    }
}
