/*
 * Drives the dream display boards on TestHost's server and checks the commands they run. The
 * constructor stores Alice's dream plot, corkboard and whiteboard spots, five roles with Chef
 * disabled, and a grimoire seating Bob and Cara. Each test moves players into the dream, ticks the
 * server or calls DreamDisplayManager directly. It then filters the recorded commands by board tag
 * through summons. Helpers rewrite Alice's journal or a player's trials in storage between steps,
 * so a board can be compared before and after a change.
 */
package com.example.clocktowerlevels;

import static com.example.clocktowerlevels.TestHost.ran;
import static com.example.clocktowerlevels.TestHost.role;
import static com.example.clocktowerlevels.TestHost.store;
import static net.minecraft.class_2487.compound;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.dream.DreamTeleportManager;
import com.example.clocktowerlevels.dream.display.DreamDisplayManager;
import com.example.clocktowerlevels.script.RoleInfo;
import com.example.clocktowerlevels.script.RoleStorage;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DreamDisplayTest {
    private final MinecraftServer server = TestHost.server();
    private final class_3218 dream = DreamTeleportManager.dreamWorld(server);
    private final class_3222 alice = server.addPlayer("Alice");
    private final class_3222 bob = server.addPlayer("Bob");

    DreamDisplayTest() {
        // Alice owns the plot at 0 64 0. Bob has no plot, so he can only ever visit hers.
        class_2487 owners = compound(alice.method_5845(), compound("name", "Alice", "x", 0, "y", 64, "z", 0));
        store(server, "clocktower_levels", "dream_state", compound("owners", owners, "players", compound()));
        // Spot offsets are applied to the owner's plot. The whiteboard's z of -6 gives the
        // "positioned 0 64 -6" kill asserted later.
        store(server, "clocktower_levels", "display_spots", compound("spots", compound(
                "corkboard", compound("x", 0.5D, "y", 0.0D, "z", 6.0D, "yaw", 180.0F),
                "whiteboard", compound("x", 0.5D, "y", 0.0D, "z", -6.0D, "yaw", 0.0F))));
        // Chef is stored disabled (last argument false). That is why the whiteboard and the
        // enabled-role list never include it.
        store(server, "clock", "roles", compound(
                "washerwoman", role("Washerwoman", "blue", "You start knowing that 1 of 2 players is a particular Townsfolk.", true),
                "chef", role("Chef", "blue", "You start knowing how many pairs of evil players there are.", false),
                "butler", role("Butler", "dark_blue", "Each night, choose a player: you may only vote if they do.", true),
                "poisoner", role("Poisoner", "dark_red", "Each night, choose a player: they are poisoned.", true),
                "imp", role("Imp", "red", "Each night, choose a player: they die.", true)));
        // Only player1 and player2 are seated, which is why the journal entry for Dan gets no
        // card.
        store(server, "clock", "grimoire", compound("players", compound("player1", compound("mc_name", "Bob"), "player2", compound("mc_name", "Cara"))));
    }

    /**
     * Replaces Alice's whole journal storage each call, so entries from an earlier call do not
     * carry over.
     */
    private void journal(class_2487 players) {
        store(server, "clocktower_levels", "player_journals", compound(alice.method_5845(), compound("journal", compound("players", players))));
    }

    /**
     * Reads the current dream state and sets this player's entry with Alice as owner and the given
     * trial ids. It stores the state back, which keeps the owners written in the constructor.
     */
    private void trials(class_3222 player, String... trials) {
        class_2487 state = server.method_22827().method_22546(DreamStateStore.STORAGE_ID);
        state.method_10562("players").method_10566(player.method_5845(), compound("owner", alice.method_5845(), "trials", List.of(trials)));
        store(server, "clocktower_levels", "dream_state", state);
    }

    /**
     * Looks only at commands recorded since the last clearRan. Matching the tag in quotes stops a
     * tag from also matching a longer tag that starts with it.
     */
    private List<String> summons(String tag) {
        return ran(server).stream().filter(c -> c.contains(" summon ") && c.contains("\"" + tag + "\"")).collect(Collectors.toList());
    }

    @Test
    @Order(1)
    void publicCallsAndTheFirstCleanupClearAndRedrawTheDream() {
        alice.moveTo(dream, 0.5, 64, 0.5, 0, 0);
        // Clears what the move ran, so the checks below see only what the 40 ticks produced.
        server.method_3734().clearRan();
        server.tick(40);
        List<String> cleanup = ran(server);
        assertTrue(cleanup.contains("execute in clocktower_levels:dream run kill @e[type=minecraft:text_display,tag=clock.display.white_desc]"));
        assertTrue(cleanup.contains("execute in clocktower_levels:dream positioned 0 64 0 run kill @e[type=minecraft:text_display,distance=..384]"));
        assertEquals(1, summons("clock_display_corkboard").size(), "the first cleanup redraws the boards");

        // One item near the plot and one 600 blocks away. The reset must remove only the near one.
        class_1542 near = new class_1542(dream, 5, 64, 5, new class_1799(class_1802.field_8643));
        class_1542 far = new class_1542(dream, 600, 64, 0, new class_1799(class_1802.field_8643));
        dream.method_8649(near);
        dream.method_8649(far);
        server.method_3734().clearRan();
        DreamDisplayManager.onDreamWorldReset(server, dream, DreamStateStore.get(server).getOwner(alice.method_5667()));
        // A 1000-block search around the plot then finds only the far item.
        assertEquals(List.of(far), dream.method_8390(class_1542.class, new class_238(new class_2338(0, 64, 0)).method_1014(1000), e -> true));
        assertEquals(1, summons("clock_display_corkboard").size());

        server.method_3734().clearRan();
        // A padded, lower-case kind name still reaches the whiteboard. Its kill is limited to 72
        // blocks around the spot.
        DreamDisplayManager.clearKind(server, " Whiteboard ");
        assertTrue(ran(server).contains("execute in clocktower_levels:dream positioned 0 64 -6 run kill @e[type=minecraft:text_display,distance=..72]"));
        DreamDisplayManager.applyPurchasedPlace(alice, "WHITEBOARD");
        assertTrue(String.join("\n", summons("clock_display_whiteboard")).contains("Imp"));

        server.method_3734().clearRan();
        DreamDisplayManager.refreshAll(server);
        // The first command refreshAll runs kills every managed text display before anything is
        // redrawn.
        assertTrue(ran(server).get(0).endsWith("kill @e[type=minecraft:text_display,tag=clock_display_managed]"));
        assertEquals(1, summons("clock_display_corkboard").size());
    }

    @Test
    void corkboardShowsSeatedJournalCardsAndRedrawsOnlyWhenChanged() {
        // Dan has a journal entry but no seat, and Cara has a team but no role.
        journal(compound("player1", compound("display_name", "Bob", "role", "Chef", "notes", "Counted one pair", "reminders", List.of("Poisoned?")),
                "player2", compound("display_name", "Cara", "team", "evil"),
                "player3", compound("display_name", "Dan")));
        alice.moveTo(dream, 0.5, 64, 0.5, 0, 0);
        List<String> cards = summons("clock_display_corkboard");
        assertEquals(2, cards.size(), "only the two seated players get a card");
        assertTrue(cards.get(0).contains("P1- Bob") && cards.get(0).contains("Role: Chef") && cards.get(0).contains("Counted one pair") && cards.get(0).contains("- Poisoned?"));
        // Cara's evil team shows as red text, and her missing role shows as "Unassigned".
        assertTrue(cards.get(1).contains("P2- Cara") && cards.get(1).contains("Role: Unassigned") && cards.get(1).contains("\"color\":\"red\""));

        // The first 100 ticks let the initial draw settle. After clearRan, the next 100 ticks show
        // whether unchanged content is redrawn.
        server.tick(100);
        server.method_3734().clearRan();
        server.tick(100);
        assertTrue(summons("clock_display_corkboard").isEmpty(), "unchanged content is not redrawn");

        // Changing only Bob's notes causes exactly one new corkboard card.
        journal(compound("player1", compound("display_name", "Bob", "notes", "Now two pairs")));
        server.tick(100);
        assertEquals(1, summons("clock_display_corkboard").size());
        assertTrue(summons("clock_display_corkboard").get(0).contains("Now two pairs"));
    }

    @Test
    void whiteboardGroupsEnabledRolesIntoThreeColumnsOnceUnlocked() {
        alice.moveTo(dream, 0.5, 64, 0.5, 0, 0);
        assertTrue(summons("clock_display_whiteboard").isEmpty(), "locked without the trial");

        // A trial id with a "#2" suffix still counts as the whiteboard trial.
        trials(alice, "whiteboard_script#2");
        DreamDisplayManager.refreshAllWhiteboards(server);
        String board = String.join("\n", summons("clock_display_whiteboard"));
        assertTrue(board.contains("text_display 0.500 66.250 -5.420") && board.contains("Townsfolk"));
        assertTrue(board.contains("text_display 0.500 66.100 -5.420") && board.contains("Washerwoman"));
        assertTrue(board.contains("text_display 1.320 66.250 -5.420") && board.contains("Outsider"));
        assertTrue(board.contains("text_display 1.320 65.530 -5.420") && board.contains("Minion"));
        assertTrue(board.contains("text_display 1.980 66.250 -5.420") && board.contains("Demon"));
        assertFalse(board.contains("Chef"), "disabled roles stay off the board");

        // With no enabled roles, the board collapses to a single placeholder summon.
        RoleStorage.loadEnabledRoles(server, List.of());
        server.method_3734().clearRan();
        DreamDisplayManager.refreshAllWhiteboards(server);
        assertEquals(1, summons("clock_display_whiteboard").size());
        assertTrue(summons("clock_display_whiteboard").get(0).contains("No roles selected."));
    }

    @Test
    void whiteboardPreviewShowsOnceWithoutTheTrial() {
        alice.moveTo(dream, 0.5, 64, 0.5, 0, 0);
        // With false, a player without the trial gets nothing back. With true, the preview is
        // drawn and the call returns true.
        assertFalse(DreamDisplayManager.refreshWhiteboardForPlayer(alice, false));
        assertTrue(DreamDisplayManager.refreshWhiteboardForPlayer(alice, true));
        assertTrue(String.join("\n", summons("clock_display_whiteboard")).contains("Washerwoman"));
    }

    @Test
    void lookingAtARoleLineShowsItsDescriptionUntilLookingAway() {
        trials(alice, "whiteboard");
        // At 0.8 64.48 0 with yaw 180, Alice looks at the Washerwoman line. The later pitch of -90
        // looks straight up, away from it.
        alice.moveTo(dream, 0.8, 64.48, 0, 180, 0);
        server.tick(10);
        // The popup tag is per player, built from Alice's method_5845 string with its dashes
        // removed.
        String hoverTag = "clock_display_white_desc_" + alice.method_5845().replace("-", "");
        List<String> popups = summons(hoverTag);
        assertEquals(1, popups.size());
        assertTrue(popups.get(0).contains("Washerwoman") && popups.get(0).contains("You start knowing that 1 of 2 players"));

        server.method_3734().clearRan();
        alice.moveTo(dream, 0.8, 64.48, 0, 180, -90);
        server.tick(10);
        assertTrue(summons(hoverTag).isEmpty());
        assertTrue(ran(server).stream().anyMatch(c -> c.contains("kill @e[type=minecraft:text_display,tag=" + hoverTag + ",distance=..384]")));
    }

    @Test
    void enteringTheDreamDrawsTheOwnersBoards() {
        // Bob's trial is recorded under Alice as owner. When he enters, her boards are drawn, and
        // her empty journal shows the placeholder text.
        trials(bob, "whiteboard_script");
        bob.moveTo(dream, 2, 64, 2, 0, 0);
        assertEquals(1, summons("clock_display_corkboard").size());
        assertTrue(summons("clock_display_corkboard").get(0).contains("No journal notes synced yet."));
        assertTrue(String.join("\n", summons("clock_display_whiteboard")).contains("Imp"));
    }

    @Test
    void roleStorageParsesNamesTypesAndAbilitiesAndOrdersTheScript() {
        // The name is a JSON text array. The first part is the display name, the second is the
        // type, and the text between the two newlines is the ability.
        RoleInfo marked = RoleStorage.infoFromNbt("fortune_teller", compound("name", "[{\"text\":\"Fortune Teller\"},{\"text\":\"Townsfolk\"},\"\\n\",\"Each night, choose 2 players.\",\"\\n\"]"));
        assertEquals(new RoleInfo("fortune_teller", "Fortune Teller", "Townsfolk", "Each night, choose 2 players.", ""), marked);
        // With no type part, dark_red yields Minion, and the hoverEvent string becomes the
        // ability.
        RoleInfo colored = RoleStorage.infoFromNbt("baron", compound("name", "{\"text\":\"Baron\",\"color\":\"dark_red\",\"hoverEvent\":\"There are extra Outsiders in play.\"}"));
        assertEquals("Minion", colored.type());
        assertEquals("There are extra Outsiders in play.", colored.ability());
        // An empty setup-name falls back to a name built from the id ("scarlet_woman" gives
        // "Scarlet Woman"). default_team evil gives type Evil.
        RoleInfo plain = RoleStorage.infoFromNbt("scarlet_woman", compound("setup-name", "", "default_team", "evil"));
        assertEquals("Scarlet Woman", plain.displayName());
        assertEquals("Evil", plain.type());
        // Chef is disabled, so four of the five stored ids remain.
        assertEquals(List.of("washerwoman", "butler", "poisoner", "imp"),
                RoleStorage.enabledRoles(server).stream().map(RoleInfo::id).collect(Collectors.toList()));
    }

    @Test
    void corkboardWrapsNotesAndOrdersCardsBySeat() {
        // With an empty grimoire, seats come from the journal keys: player2 gives P2 and player10
        // gives P10. The spectator takes the next seat, P11.
        store(server, "clock", "grimoire", compound());
        journal(compound("player10", compound("display_name", "Jo"), "player2", compound("display_name", "Cara"),
                "spectator", compound("display_name", "Sam", "notes", "aaaa bbbb cccc dddd eeee ffff gggg hhhh")));
        DreamDisplayManager.previewDisplay(alice, "corkboard");
        List<String> cards = summons("clock_display_corkboard");
        assertTrue(cards.get(0).contains("P2- Cara") && cards.get(1).contains("P10- Jo") && cards.get(2).contains("P11- Sam"));
        // The eight-word note wraps after "eeee", and each wrapped line is indented by two spaces.
        assertTrue(cards.get(2).contains("\"  aaaa bbbb cccc dddd eeee\\\\n\"") && cards.get(2).contains("\"  ffff gggg hhhh\\\\n\""));
    }

    @Test
    void dreamPositionsBelongToTheNearestOwnerWithinHalfTheSpacing() {
        class_3222 cara = server.addPlayer("Cara");
        // Alice's and Cara's plots are 300 blocks apart on x.
        store(server, "clocktower_levels", "dream_state", compound("owners", compound(
                alice.method_5845(), compound("x", 0, "y", 64, "z", 0),
                cara.method_5845(), compound("x", 300, "y", 64, "z", 0))));
        DreamStateStore store = DreamStateStore.get(server);
        // 100 64 255 is nearer to Alice and still inside her plot, while z 256 below falls outside
        // every plot and gives null.
        assertEquals(alice.method_5667(), store.ownerForDreamPosition(new class_2338(100, 64, 255)).owner);
        assertEquals(cara.method_5667(), store.ownerForDreamPosition(new class_2338(200, 64, 0)).owner);
        assertNull(store.ownerForDreamPosition(new class_2338(0, 64, 256)));
    }

    @Test
    void whiteboardTrialCountsForOwnerVariantsAndVisitingPlayersOnly() {
        // Neither "corkboard" nor an empty id counts as a whiteboard trial.
        trials(alice, "corkboard", "");
        bob.moveTo(dream, 2, 64, 2, 0, 0);
        assertTrue(summons("clock_display_whiteboard").isEmpty(), "no whiteboard trial, no board");
        // Upper case and the "#red" suffix are ignored. Bob's own trial counts because he is
        // visiting Alice's dream.
        trials(bob, "WHITEBOARD#red");
        DreamDisplayManager.refreshAllWhiteboards(server);
        assertFalse(summons("clock_display_whiteboard").isEmpty(), "a visiting player's variant trial unlocks the board");
    }
}
