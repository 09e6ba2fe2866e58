/*
 * Keeps each dream owner's wall displays in the dream world in step with server data: a corkboard
 * of journal cards, a whiteboard of enabled roles, and two bookshelf libraries. Boards are drawn
 * by running server commands that summon tagged text_display entities and kill the old ones by tag
 * and radius. Each board render builds its cards, turns them into a signature string and skips the
 * redraw when the signature matches RENDER_CACHE, unless forced. The whiteboard also stores its
 * role lines with their positions, which a tick-driven hover check intersects with each player's
 * look ray to summon a per-player description popup. All caches are static and shared, and the
 * full refreshes, kind clears and owner resets wipe them.
 */
package com.example.clocktowerlevels.dream.display;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.book.BotcBookFactory;
import com.example.clocktowerlevels.casefile.CaseFileManager;
import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.dream.DreamTeleportManager;
import com.example.clocktowerlevels.dream.config.DreamWorldConfig;
import com.example.clocktowerlevels.script.RoleInfo;
import com.example.clocktowerlevels.script.RoleStorage;
import com.example.clocktowerlevels.script.ScriptBooks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4565;
import net.minecraft.server.MinecraftServer;

/**
 * Builds the player-owned dream wall displays.
 *
 * Corkboard:
 *   - syncs player journal notes from the server-side journal into text_display entities
 *
 * Whiteboard:
 *   - reads the enabled role list
 *   - groups roles by type: Townsfolk, Outsider, Minion, Demon, Traveller, Fabled, Other
 */
public final class DreamDisplayManager {
    /**
     * Command storage id read by corkboardCards; its root compound holds one compound per owner,
     * keyed by the owner UUID string, with the journal nested under "journal" then "players".
     */
    public static final class_2960 PLAYER_JOURNALS_ID = class_2960.method_60655("clocktower_levels", "player_journals");

	/**
	 * Tags put on summoned text displays. Every summoned entity also carries TAG_MANAGED as a
	 * second tag, so one kill by TAG_MANAGED removes boards and popups alike. Hover popups use
	 * TAG_DESC + "_" + the dash-free player UUID.
	 */
	private static final String TAG_CORK = "clock_display_corkboard";
	private static final String TAG_WHITE = "clock_display_whiteboard";
	private static final String TAG_DESC = "clock_display_white_desc";
	private static final String TAG_MANAGED = "clock_display_managed";

	/**
	 * Dotted tag forms that this class only kills, in clearManagedDisplayEntities and clearKind;
	 * no summon here uses them.
	 */
	private static final String LEGACY_TAG_CORK = "clock.display.corkboard";
	private static final String LEGACY_TAG_WHITE = "clock.display.whiteboard";
	private static final String LEGACY_TAG_DESC = "clock.display.white_desc";
	private static final String LEGACY_TAG_MANAGED = "clock.display.managed";

    /**
     * Maps "cork:<owner>:<packed block pos>" or "white:<owner>:<packed block pos>" to the
     * signature last drawn there, so unforced refreshes skip unchanged boards. The presence of a
     * "white:" key also counts as "whiteboard rendered" in hasRenderedWhiteboard.
     */
    private static final Map<String, String> RENDER_CACHE = new HashMap<>();
    /**
     * Per whiteboard cache key, the role lines with world positions that hoveredRole tests
     * against; refreshed on every whiteboard render, even when the redraw itself is skipped.
     */
    private static final Map<String, List<DisplayLine>> WHITEBOARD_LINE_CACHE = new HashMap<>();
    /**
     * Per player UUID, the "<owner>:<roleId>" key of the popup currently shown; no entry means no
     * popup is tracked for that player.
     */
    private static final Map<UUID, String> HOVER_CACHE = new HashMap<>();
    /**
     * Counts END_SERVER_TICK callbacks since register and drives the refresh schedule.
     */
    private static long ticks = 0;

    // Corkboard: one small card per player, laid out in a grid.
    private static final int CORKBOARD_COLUMNS = 4;
    /**
     * Passed as line_width for corkboard cards; summonTextJson raises any value under 80 to 80, so
     * 98 is used unchanged.
     */
    private static final int CORKBOARD_LINE_WIDTH = 98;
    /**
     * Cards sit COL_W apart along the board's right vector; a row is at least MIN_ROW_H tall, or
     * its tallest card's lines * LINE_H + ROW_GAP when that is larger.
     */
    private static final double CORKBOARD_COL_W = 0.78;
    private static final double CORKBOARD_MIN_ROW_H = 0.58;
    private static final double CORKBOARD_LINE_H = 0.066;
    private static final double CORKBOARD_ROW_GAP = 0.085;
    private static final double CORKBOARD_SCALE = 0.285;
    /**
     * Note and reminder lines longer than this many characters are word-wrapped by wrapDisplayLine
     * before the card's line count is taken.
     */
    private static final int CORKBOARD_WRAP_CHARS = 30;

    private static final int WHITEBOARD_COLUMNS = 3;
    /**
     * A type with more roles than this is split into several cards; 45 Townsfolk give cards titled
     * "Townsfolk 1/3", "2/3" and "3/3".
     */
    private static final int WHITEBOARD_ROLES_PER_CARD = 20;
    private static final double WHITEBOARD_COL_W = 0.86;
    /**
     * Vertical step between a card title and each role line below it; also feeds the per-card
     * height stored in the used array.
     */
    private static final double WHITEBOARD_LINE_H = 0.150;
    private static final double WHITEBOARD_CARD_GAP = 0.160;
    private static final double WHITEBOARD_SCALE = 0.380;
    private static final double WHITEBOARD_TITLE_SCALE = 0.440;
    /**
     * A look ray hits a role line only when it meets the board plane within 0.045 above or below
     * that line's y.
     */
    private static final double WHITEBOARD_HIT_HALF_HEIGHT = 0.045;

    /** A line rendered on the board and the role represented by that line, if any. */
    private record DisplayLine(RoleInfo role, String text, String color, double x, double y, double z) {}

    /**
     * Plain text travels with the JSON so countLines can size the card's row without parsing JSON.
     */
    private record CorkCard(String plain, String json, int lines) {}
    /**
     * One summoned entity each; roleLines is non-empty only for role entries and carries the data
     * hover detection needs.
     */
    private record WhiteboardCard(String json, double x, double y, double z, double scale, List<DisplayLine> roleLines) {}

    private DreamDisplayManager() {}

    /**
     * Schedule from the shared counter: tick 40 runs the one-time full cleanup, every 100 ticks
     * active corkboards, every 600 ticks active whiteboards, every 10 ticks hover popups. Tick 40
     * comes before the first periodic refresh at 100. Each call adds another listener that also
     * increments ticks.
     */
    public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
            ticks++;
            if (ticks == 40L) cleanupLegacyDisplayEntities(server);
            if (ticks % 100L == 0L) refreshActiveCorkboards(server);
            if (ticks % 600L == 0L) refreshActiveWhiteboards(server);
            if (ticks % 10L == 0L) updateHoverDescriptions(server);
        });
    }

    /**
     * Order matters: drop items, kill every text display near the origin and drop this owner's
     * caches, then force both boards and restock the libraries. The whiteboard render here still
     * requires an unlock.
     */
    public static void onDreamWorldReset(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner) {
        if (server == null || world == null || owner == null) return;
        clearDroppedItems(world, owner.origin());
        clearOwnerDisplayEntities(server, world, owner);
        renderCorkboard(server, world, owner, true);
        renderWhiteboard(server, world, owner, true);
        refreshLibrariesForOwner(server, world, owner);
    }

    /**
     * Killing every managed entity and clearing caches first means each unforced render below
     * finds no matching signature and redraws, for all stored owners; whiteboards still need an
     * unlock to draw.
     */
    public static void refreshAll(MinecraftServer server) {
        RENDER_CACHE.clear();
        WHITEBOARD_LINE_CACHE.clear();
        HOVER_CACHE.clear();
        clearManagedDisplayEntities(server);
        refreshAllCorkboards(server);
        refreshAllWhiteboards(server);
        refreshScriptLibraries(server);
        refreshCaseLibraries(server);
    }

    /**
     * Unlike refreshAll it kills nothing globally; each board render kills its own tagged entities
     * near its spot before summoning. The last step re-runs the dream-entry logic, which
     * force-draws whiteboards for unlocked players.
     */
    public static void refreshAllContent(MinecraftServer server) {
        RENDER_CACHE.clear();
        WHITEBOARD_LINE_CACHE.clear();
        HOVER_CACHE.clear();
        refreshAllCorkboards(server);
        refreshAllWhiteboards(server);
        refreshScriptLibraries(server);
        refreshCaseLibraries(server);
        refreshActiveDreamPlayers(server);
    }

    /**
     * allowWhiteboardPreview routes to the overload that skips the unlock check, so a board can be
     * drawn before it is unlocked.
     */
    public static void refreshOwnerDisplays(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner, boolean allowWhiteboardPreview) {
        if (server == null || world == null || owner == null || owner.origin() == null) return;
        renderCorkboard(server, world, owner, true);
        if (allowWhiteboardPreview) renderWhiteboard(server, world, owner, true, true);
        else renderWhiteboard(server, world, owner, true);
        refreshLibrariesForOwner(server, world, owner);
    }

    /**
     * Re-runs onPlayerEnteredDream for each online player currently in the dream; any Throwable
     * ends the loop without logging.
     */
    public static void refreshActiveDreamPlayers(MinecraftServer server) {
        if (server == null) return;
        try {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player == null) continue;
                if (!DreamTeleportManager.isInDream(player)) continue;
                onPlayerEnteredDream(player);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Covers every stored owner, not only active ones; unforced, so owners whose card signature is
     * unchanged are skipped.
     */
    public static void refreshAllCorkboards(MinecraftServer server) {
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        if (world == null) return;
        for (DreamStateStore.DreamOwner owner : DreamStateStore.get(server).owners().values()) {
            renderCorkboard(server, world, owner, false);
        }
    }

    /**
     * Every stored owner, unforced; owners without a whiteboard unlock are skipped inside
     * renderWhiteboard.
     */
    public static void refreshAllWhiteboards(MinecraftServer server) {
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        if (world == null) return;
        for (DreamStateStore.DreamOwner owner : DreamStateStore.get(server).owners().values()) {
            renderWhiteboard(server, world, owner, false);
        }
    }

    /**
     * Periodic path: only owners resolved from players currently in the dream, so idle regions are
     * not rebuilt every 100 ticks.
     */
    private static void refreshActiveCorkboards(MinecraftServer server) {
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        if (world == null) return;

        for (DreamStateStore.DreamOwner owner : activeDreamOwners(server)) {
            renderCorkboard(server, world, owner, false);
        }
    }

    /**
     * Same owner set as the corkboard refresh, run every 600 ticks.
     */
    private static void refreshActiveWhiteboards(MinecraftServer server) {
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        if (world == null) return;

        for (DreamStateStore.DreamOwner owner : activeDreamOwners(server)) {
            renderWhiteboard(server, world, owner, false);
        }
    }

    /**
     * An in-dream player maps to the owner whose region holds their block position, or else to the
     * owner stored in their player state. The LinkedHashMap keyed by owner UUID drops duplicates,
     * so three players in one dream yield one entry, in first-seen order.
     */
    private static List<DreamStateStore.DreamOwner> activeDreamOwners(MinecraftServer server) {
        if (server == null) return List.of();

        DreamStateStore store = DreamStateStore.get(server);
        Map<UUID, DreamStateStore.DreamOwner> owners = new LinkedHashMap<>();

        for (class_3222 player : server.method_3760().method_14571()) {
            if (player == null) continue;
            if (!DreamTeleportManager.isInDream(player)) continue;

            DreamStateStore.DreamOwner owner = store.ownerForDreamPosition(player.method_24515());
            if (owner == null) {
                DreamStateStore.DreamPlayerState state = store.getPlayerState(player.method_5667());
                if (state != null && state.owner != null) {
                    owner = store.getOwner(state.owner);
                }
            }
            // Owners without a UUID are skipped because the UUID is the map key.
            if (owner == null || owner.owner == null) continue;
            owners.put(owner.owner, owner);
        }

        return new ArrayList<>(owners.values());
    }

    /**
     * Restocks the script bookshelf cluster for every stored owner whose script_library spot is
     * enabled.
     */
    public static void refreshScriptLibraries(MinecraftServer server) {
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        if (world == null) return;
        for (DreamStateStore.DreamOwner owner : DreamStateStore.get(server).owners().values()) {
            refreshScriptLibraryForOwner(server, world, owner);
        }
    }

    /**
     * Same as refreshScriptLibraries, with books from CaseFileManager at the case_library spot.
     */
    public static void refreshCaseLibraries(MinecraftServer server) {
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        if (world == null) return;
        for (DreamStateStore.DreamOwner owner : DreamStateStore.get(server).owners().values()) {
            refreshCaseLibraryForOwner(server, world, owner);
        }
    }

    /**
     * Builds a box on the origin block widened by half the region spacing on x and z and 384 on y,
     * then calls method_31472 on each class_1542 entity inside. A configured spacing of 300 is
     * raised to 512, giving a half-width of 256.
     */
    public static void clearDroppedItems(class_3218 world, class_2338 origin) {
        if (world == null || origin == null) return;
        int spacing = Math.max(512, DreamWorldConfig.get().dreamWorld.privateRegionSpacing);
        class_238 box = new class_238(origin).method_1009(spacing / 2.0, 384.0, spacing / 2.0);
        world.method_8390(class_1542.class, box, e -> true).forEach(class_1297::method_31472);
    }

    /**
     * A null placeId becomes "" and returns early. The forced render drops this board's caches and
     * skips the unlock check.
     */
    public static void applyPurchasedPlace(class_3222 player, String placeId) {
        if (player == null || player.method_5682() == null) return;

        // Lower-casing with Locale.ROOT lets "Whiteboard" or "WHITEBOARD_SCRIPT" match the checks
        // below.
        String id = placeId == null ? "" : placeId.toLowerCase(Locale.ROOT);
        // Only whiteboard purchases affect the displays; both place ids are accepted.
        if (!id.equals("whiteboard_script") && !id.equals("whiteboard")) return;

        DreamStateStore.DreamOwner owner = ownerForPlayer(player);
        class_3218 world = DreamTeleportManager.dreamWorld(player.method_5682());
        if (owner == null || world == null) return;

        forceRenderWhiteboard(player.method_5682(), world, owner);
    }

    /**
     * The corkboard render is unforced, so it only redraws when the journal cards changed; the
     * whiteboard render is forced, clearing its caches and every tracked hover popup.
     */
    public static void onPlayerEnteredDream(class_3222 player) {
        if (player == null || player.method_5682() == null) return;
        if (!DreamTeleportManager.isInDream(player)) return;

        MinecraftServer server = player.method_5682();
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        if (world == null) return;

        DreamStateStore.DreamOwner owner = ownerForPlayer(player);
        if (owner == null || owner.origin() == null) return;

        renderCorkboard(server, world, owner, false);

        // The whiteboard is only shown once the player or the dream owner has it unlocked.
        if (playerHasWhiteboard(server, player.method_5667()) || ownerHasWhiteboard(server, owner)) {
            forceRenderWhiteboard(server, world, owner);
        }
    }

    /**
     * Script and case libraries are refreshed together whenever an owner's displays are rebuilt.
     */
    private static void refreshLibrariesForOwner(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner) {
        refreshScriptLibraryForOwner(server, world, owner);
        refreshCaseLibraryForOwner(server, world, owner);
    }

    /**
     * Each call replaces the cluster's contents with a freshly built book set; a missing or
     * disabled spot leaves the shelves untouched.
     */
    private static void refreshScriptLibraryForOwner(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner) {
        DreamDisplayState.Spot spot = spot(server, "script_library", owner);
        if (spot == null || !spot.enabled) return;
        BotcBookFactory.replaceBookshelfClusterContents(world, spot.absolute(owner.origin()), ScriptBooks.buildLibraryBooks(server), 3);
    }

    private static void refreshCaseLibraryForOwner(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner) {
        DreamDisplayState.Spot spot = spot(server, "case_library", owner);
        if (spot == null || !spot.enabled) return;
        BotcBookFactory.replaceBookshelfClusterContents(world, spot.absolute(owner.origin()), CaseFileManager.buildLibraryBooks(server), 3);
    }

    /**
     * Non-precise spots are anchored 2.25 blocks above the spot block. The signature combines the
     * spot, the layout constants and every card's JSON, so a changed note or constant triggers a
     * redraw. The kill goes by tag and a 48-block radius, not by owner, so any corkboard display
     * within 48 blocks of this spot is removed.
     */
    private static void renderCorkboard(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner, boolean force) {
        DreamDisplayState.Spot spot = spot(server, "corkboard", owner);
        if (spot == null || !spot.enabled) return;

        class_2338 pos = spot.absolute(owner.origin());
        class_243 anchor = displayAnchor(spot, owner.origin(), 2.25D);
        List<CorkCard> cards = corkboardCards(server, owner.owner, owner.lastKnownName);

        String cacheKey = "cork:" + owner.owner + ":" + pos.method_10063();
        StringBuilder sig = new StringBuilder()
            .append(pos.method_10063()).append('|')
            .append(CORKBOARD_SCALE).append('|')
            .append(CORKBOARD_COL_W).append('|')
            .append(CORKBOARD_LINE_H).append('|')
            .append(CORKBOARD_LINE_WIDTH).append('|');
        for (CorkCard card : cards) sig.append(card.json()).append(';');
        String signature = sig.toString();
        // Unforced calls with an identical signature leave the existing entities in place and
        // return without issuing commands.
        if (!force && signature.equals(RENDER_CACHE.get(cacheKey))) return;

        killTagged(server, world, pos, TAG_CORK, 48);

        class_243 right = rightVector(spot.yaw);
        double[] rowOffsets = corkboardRowOffsets(cards);

        for (int i = 0; i < cards.size(); i++) {
            CorkCard card = cards.get(i);
            // Row-major grid: card index 5 lands in column 1, row 1, 0.78 along the right vector
            // from the anchor and rowOffsets[1] below it.
            int col = i % CORKBOARD_COLUMNS;
            int row = i / CORKBOARD_COLUMNS;
            // Row offsets come from the same card list, so the fixed MIN_ROW_H step is only a
            // fallback.
            double yOffset = row >= 0 && row < rowOffsets.length
                ? rowOffsets[row]
                : row * CORKBOARD_MIN_ROW_H;
            class_243 p = anchor.method_1019(right.method_1021(col * CORKBOARD_COL_W)).method_1031(0.0D, -yOffset, 0.0D);
            summonTextJson(server, world, p.field_1352, p.field_1351, p.field_1350, TAG_CORK, card.json(), CORKBOARD_LINE_WIDTH, CORKBOARD_SCALE, spot.yaw);
        }

        // The signature is stored only after all cards are summoned, so an early return never
        // marks a board as drawn.
        RENDER_CACHE.put(cacheKey, signature);
    }

    /**
     * Returns the cumulative top offset of each row. Six cards make two rows. If the tallest card
     * in row 0 has 12 lines, the step is max(0.58, 12 * 0.066 + 0.085 = 0.877), so row 1 starts
     * 0.877 down. A 3-line row gives 0.283 and is raised to 0.58.
     */
    private static double[] corkboardRowOffsets(List<CorkCard> cards) {
        int rows = cards == null || cards.isEmpty() ? 0 : (cards.size() + CORKBOARD_COLUMNS - 1) / CORKBOARD_COLUMNS;
        double[] offsets = new double[rows];
        double next = 0.0D;
        for (int row = 0; row < rows; row++) {
            offsets[row] = next;
            int maxLines = 1;
            int from = row * CORKBOARD_COLUMNS;
            int to = Math.min(cards.size(), from + CORKBOARD_COLUMNS);
            for (int i = from; i < to; i++) {
                maxLines = Math.max(maxLines, cards.get(i).lines());
            }
            next += Math.max(CORKBOARD_MIN_ROW_H, maxLines * CORKBOARD_LINE_H + CORKBOARD_ROW_GAP);
        }
        return offsets;
    }

    /**
     * Unforced or forced redraw that still requires the owner or a visiting player to have the
     * whiteboard unlocked.
     */
    private static void renderWhiteboard(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner, boolean force) {
        renderWhiteboard(server, world, owner, force, false);
    }

    /**
     * ignorePurchase skips shouldRenderWhiteboard. The line cache is replaced before the signature
     * check, so hover data tracks the current role list even when the entities are not redrawn.
     * Positions and scales in the signature are rounded to thousandths, so layout moves trigger a
     * redraw. Old entities within 72 blocks are killed, then each card is summoned with line width
     * 180 and background 0 instead of the default 0x7F000000.
     */
    private static void renderWhiteboard(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner, boolean force, boolean ignorePurchase) {
        if (server == null || world == null || owner == null || owner.origin() == null) return;

        DreamDisplayState.Spot spot = spot(server, "whiteboard", owner);
        if (spot == null || !spot.enabled) return;

        class_2338 pos = spot.absolute(owner.origin());
        String cacheKey = whiteboardCacheKey(owner, pos);
        // The cache key is computed before the unlock check but stays unused here when the check
        // fails, so the line cache is not touched.
        if (!ignorePurchase && !shouldRenderWhiteboard(server, owner)) return;
        List<WhiteboardCard> cards = whiteboardCards(server, owner);

        WHITEBOARD_LINE_CACHE.put(cacheKey, displayLinesFromCards(cards));

        StringBuilder sig = new StringBuilder()
            .append(pos.method_10063()).append('|')
            .append(WHITEBOARD_SCALE).append('|')
            .append(WHITEBOARD_COL_W).append('|')
            .append(WHITEBOARD_LINE_H).append('|');
        for (WhiteboardCard card : cards) {
            sig.append(card.json())
                .append('@').append(Math.round(card.x() * 1000.0D))
                .append(',').append(Math.round(card.y() * 1000.0D))
                .append(',').append(Math.round(card.z() * 1000.0D))
                .append(',').append(Math.round(card.scale() * 1000.0D))
                .append(';');
        }
        String signature = sig.toString();
        if (!force && signature.equals(RENDER_CACHE.get(cacheKey))) return;

        killTagged(server, world, pos, TAG_WHITE, 72);

        for (WhiteboardCard card : cards) {
            summonTextJson(server, world, card.x(), card.y(), card.z(), TAG_WHITE, card.json(), 180, card.scale(), spot.yaw, 0x00000000);
        }

        RENDER_CACHE.put(cacheKey, signature);
    }

    /**
     * Every title and every role becomes its own card entity. Role lists are sorted with the
     * script comparator and bucketed in the fixed group order; normalType only yields those seven
     * names, so computeIfAbsent never adds a bucket, and removeIf drops empty ones. With no roles,
     * a single "No roles selected." card sits at the anchor with no hover lines.
     */
    private static List<WhiteboardCard> whiteboardCards(MinecraftServer server, DreamStateStore.DreamOwner owner) {
        DreamDisplayState.Spot spot = spot(server, "whiteboard", owner);
        if (spot == null || !spot.enabled) return List.of();

        class_243 base = displayAnchor(spot, owner.origin(), 2.25D);
        class_243 right = rightVector(spot.yaw);

        List<RoleInfo> roles = new ArrayList<>(RoleStorage.enabledRoles(server));
        roles.sort(RoleStorage::compareRoleInfoForScript);

        Map<String, List<RoleInfo>> grouped = new LinkedHashMap<>();
        for (String t : List.of("Townsfolk", "Outsider", "Minion", "Demon", "Traveller", "Fabled", "Other")) {
            grouped.put(t, new ArrayList<>());
        }
        for (RoleInfo role : roles) {
            grouped.computeIfAbsent(normalType(role.type()), k -> new ArrayList<>()).add(role);
        }
        grouped.entrySet().removeIf(e -> e.getValue().isEmpty());

        List<WhiteboardCard> cards = new ArrayList<>();
        if (grouped.isEmpty()) {
            ComponentJsonBuilder json = new ComponentJsonBuilder();
            json.append("Current Script\n", "white");
            json.append("No roles selected.", "white");
            cards.add(new WhiteboardCard(json.build(), base.field_1352, base.field_1351, base.field_1350, WHITEBOARD_SCALE, List.of()));
            return cards;
        }

        // Vertical space already used in each column; each card is placed below whatever that
        // column already holds.
        double[] used = new double[WHITEBOARD_COLUMNS];
        for (var entry : grouped.entrySet()) {
            List<RoleInfo> bucket = entry.getValue();
            String type = entry.getKey();
            // Townsfolk go to column 0, Outsider and Minion to column 1, everything else to column
            // 2, so several types can stack in one column.
            int col = whiteboardColumnForType(type);
            int totalPages = Math.max(1, (bucket.size() + WHITEBOARD_ROLES_PER_CARD - 1) / WHITEBOARD_ROLES_PER_CARD);

            for (int from = 0; from < bucket.size(); from += WHITEBOARD_ROLES_PER_CARD) {
                int to = Math.min(bucket.size(), from + WHITEBOARD_ROLES_PER_CARD);
                List<RoleInfo> chunk = bucket.subList(from, to);
                int page = (from / WHITEBOARD_ROLES_PER_CARD) + 1;

                // Column x-offsets are 0, 0.82 and 1.48 along the right vector; the y-offset is
                // the space already used in that column.
                class_243 cardPos = base
                    .method_1019(right.method_1021(whiteboardColumnOffset(col)))
                    .method_1031(0.0D, -used[col], 0.0D);

                String color = colorForType(type);
                String title = type;
                if (totalPages > 1) title += " " + page + "/" + totalPages;

                ComponentJsonBuilder titleJson = new ComponentJsonBuilder();
                // Titles are bold and underlined and use WHITEBOARD_TITLE_SCALE; they carry no
                // role line, so they are never hover targets.
                titleJson.append(title, color, true, true);
                cards.add(new WhiteboardCard(titleJson.build(), cardPos.field_1352, cardPos.field_1351, cardPos.field_1350, WHITEBOARD_TITLE_SCALE, List.of()));

                for (int i = 0; i < chunk.size(); i++) {
                    RoleInfo role = chunk.get(i);
                    // Role i sits (i + 1) line heights below the title: the third role of a card
                    // is 0.45 lower.
                    double roleY = cardPos.field_1351 - ((i + 1) * WHITEBOARD_LINE_H);
                    ComponentJsonBuilder roleJson = new ComponentJsonBuilder();
                    roleJson.append(role.displayName(), colorForType(role.type()));
                    // The hover line stores the same position as the summoned role entity, so hit
                    // tests line up with what is drawn.
                    DisplayLine roleLine = new DisplayLine(role, role.displayName(), colorForType(role.type()), cardPos.field_1352, roleY, cardPos.field_1350);
                    cards.add(new WhiteboardCard(roleJson.build(), cardPos.field_1352, roleY, cardPos.field_1350, WHITEBOARD_SCALE, List.of(roleLine)));
                }

                // Card height is (roles + 1) * 0.15 + 0.16, at least 0.72. Thirteen Townsfolk use
                // 2.26 of column 0; two Outsiders would use 0.61, raised to 0.72.
                used[col] += Math.max(0.72D, (chunk.size() + 1) * WHITEBOARD_LINE_H + WHITEBOARD_CARD_GAP);
            }
        }
        return cards;
    }

    /**
     * Math.min(2, WHITEBOARD_COLUMNS - 1) keeps the shared column in range if the column count is
     * lowered.
     */
    private static int whiteboardColumnForType(String type) {
        return switch (normalType(type)) {
            case "Townsfolk" -> 0;
            case "Outsider", "Minion" -> 1;
            case "Demon", "Traveller", "Fabled", "Other" -> Math.min(2, WHITEBOARD_COLUMNS - 1);
                default -> Math.min(2, WHITEBOARD_COLUMNS - 1);
        };
    }

    /**
     * Clamps the column to the valid range before mapping; the offsets are not evenly spaced, so
     * column 2 sits 0.66 right of column 1.
     */
    private static double whiteboardColumnOffset(int column) {
        return switch (Math.max(0, Math.min(column, WHITEBOARD_COLUMNS - 1))) {
            case 1 -> 0.82D;
            case 2 -> 1.48D;
            default -> 0.0D;
        };
    }

    private static int shortestColumn(double[] used) {
        int best = 0;
        for (int i = 1; i < used.length; i++) {
            if (used[i] < used[best]) best = i;
        }
        return best;
    }

    /**
     * Returns the cached lines when present; otherwise it builds cards from the current roles
     * without summoning anything and caches their lines under the same key renderWhiteboard uses.
     */
    private static List<DisplayLine> whiteboardLines(MinecraftServer server, DreamStateStore.DreamOwner owner) {
        DreamDisplayState.Spot spot = spot(server, "whiteboard", owner);
        if (spot == null || owner == null || owner.origin() == null) return List.of();
        String cacheKey = whiteboardCacheKey(owner, spot.absolute(owner.origin()));
        List<DisplayLine> cached = WHITEBOARD_LINE_CACHE.get(cacheKey);
        if (cached != null) return cached;
        List<DisplayLine> lines = displayLinesFromCards(whiteboardCards(server, owner));
        WHITEBOARD_LINE_CACHE.put(cacheKey, lines);
        return lines;
    }

    /**
     * Flattens the role lines of all cards in card order into an unmodifiable list; title and
     * placeholder cards contribute nothing.
     */
    private static List<DisplayLine> displayLinesFromCards(List<WhiteboardCard> cards) {
        if (cards == null || cards.isEmpty()) return List.of();
        List<DisplayLine> lines = new ArrayList<>();
        for (WhiteboardCard card : cards) {
            lines.addAll(card.roleLines());
        }
        return List.copyOf(lines);
    }

    /**
     * Runs every 10 ticks. It removes popups of players who have gone offline or left the dream,
     * or whose owner shows no whiteboard, then finds the hovered role. Only when that role's key
     * differs from the cached one is the old popup killed and a new one summoned, so a steady gaze
     * costs no commands.
     */
    private static void updateHoverDescriptions(MinecraftServer server) {
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        if (world == null) return;

        // Players who have left the server have their popup and cache entry removed too.
        for (UUID id : new ArrayList<>(HOVER_CACHE.keySet())) {
            // Only UUIDs the player list lookup no longer finds are removed; online players are
            // handled in the second loop.
            if (server.method_3760().method_14602(id) != null) continue;
            HOVER_CACHE.remove(id);
            killTaggedEverywhere(server, world, TAG_DESC + "_" + id.toString().replace("-", ""));
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            // A per-player tag lets one player's popup be killed without touching another
            // player's.
            String tag = TAG_DESC + "_" + player.method_5845().replace("-", "");
            if (!DreamTeleportManager.isInDream(player)) {
                if (HOVER_CACHE.remove(player.method_5667()) != null) killTaggedEverywhere(server, world, tag);
                continue;
            }

            DreamStateStore.DreamOwner owner = ownerForPlayer(player);
            DreamDisplayState.Spot spot = spot(server, "whiteboard", owner);
            // A board that is unlocked, or was drawn through a preview and is still in
            // RENDER_CACHE, keeps hover popups working.
            if (spot == null || owner == null || (!shouldRenderWhiteboard(server, owner) && !hasRenderedWhiteboard(server, owner))) {
                if (HOVER_CACHE.remove(player.method_5667()) != null) killTaggedEverywhere(server, world, tag);
                continue;
            }

            DisplayLine hit = hoveredRole(server, player, owner);
            // Roles with a null or blank ability get no hover popup.
            String newKey = hit == null || hit.role() == null || hit.role().ability() == null || hit.role().ability().isBlank()
                ? ""
                : owner.owner + ":" + hit.role().id();
            String oldKey = HOVER_CACHE.get(player.method_5667());
            // Unchanged key, including staying on nothing when there is no entry, means the
            // current popup stays as it is.
            if (newKey.equals(oldKey)) continue;

            class_2338 origin = owner.origin();
            // This kill is limited to 384 blocks around the owner's origin, unlike the tag-wide
            // kills used when a player leaves.
            killTagged(server, world, origin, tag, 384);
            // A blank key after the kill means the player looked away, so only the cache entry is
            // dropped.
            if (newKey.isBlank()) {
                HOVER_CACHE.remove(player.method_5667());
                continue;
            }

            class_243 right = rightVector(spot.yaw);
            class_243 normal = normalVector(spot.yaw);
            // The popup is placed 1.35 to the right of the role line, 0.03 out from the board
            // along the normal and 0.10 up, so it does not cover the list.
            class_243 p = new class_243(hit.x(), hit.y(), hit.z()).method_1019(right.method_1021(1.35D)).method_1019(normal.method_1021(0.030D)).method_1031(0.0D, 0.10D, 0.0D);
            // Popups use line width 235 and scale 0.36 with the default translucent background.
            summonTextJson(server, world, p.field_1352, p.field_1351, p.field_1350, tag, roleDescriptionJson(hit.role()), 235, 0.360D, spot.yaw);
            HOVER_CACHE.put(player.method_5667(), newKey);
        }
    }

    /**
     * Only checks whether a signature was ever stored for this board's key; any cache wipe makes
     * this false until the next render.
     */
    private static boolean hasRenderedWhiteboard(MinecraftServer server, DreamStateStore.DreamOwner owner) {
        DreamDisplayState.Spot spot = spot(server, "whiteboard", owner);
        if (spot == null || owner == null || owner.origin() == null) return false;
        class_2338 pos = spot.absolute(owner.origin());
        return RENDER_CACHE.containsKey(whiteboardCacheKey(owner, pos));
    }

    /**
     * Intersects the eye ray with the board plane. denom = look·normal; below 0.015 the ray is
     * nearly parallel and nothing is hit. For each line, along = ((lineStart − eye)·normal) /
     * denom is the ray distance to the plane, accepted from 0.35 to 14 blocks. The hit point's
     * offset from the line start gives horizontal (along right, either side) and vertical
     * distances.
     */
    private static DisplayLine hoveredRole(MinecraftServer server, class_3222 player, DreamStateStore.DreamOwner owner) {
        DreamDisplayState.Spot spot = spot(server, "whiteboard", owner);
        if (spot == null || !spot.enabled) return null;

        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1.0F).method_1029();
        class_243 right = rightVector(spot.yaw);
        class_243 normal = normalVector(spot.yaw);

        double denom = look.method_1026(normal);
        if (Math.abs(denom) < 0.015D) return null;

        DisplayLine best = null;
        double bestScore = Double.MAX_VALUE;
        for (DisplayLine line : whiteboardLines(server, owner)) {
            if (line.role() == null) continue;
            class_243 lineStart = new class_243(line.x(), line.y(), line.z());
            double along = lineStart.method_1020(eye).method_1026(normal) / denom;
            if (along < 0.35D || along > 14.0D) continue;
            class_243 hit = eye.method_1019(look.method_1021(along));
            class_243 offset = hit.method_1020(lineStart);
            double horizontal = Math.abs(offset.method_1026(right));
            double vertical = hit.field_1351 - line.y();
            double width = whiteboardRoleHitWidth(line.text());

            if (horizontal > width || vertical < -WHITEBOARD_HIT_HALF_HEIGHT || vertical > WHITEBOARD_HIT_HALF_HEIGHT) continue;

            // Vertical miss dominates the score: vertical 0.02, horizontal 0.3 and distance 3 give
            // 0.24 + 0.045 + 0.03 = 0.315, and the lowest score wins.
            double score = Math.abs(vertical) * 12.0D + horizontal * 0.15D + along * 0.01D;
            if (score < bestScore) {
                bestScore = score;
                best = line;
            }
        }
        return best;
    }

    /**
     * Approximates the hover hit width of a role line from its plain text length.
     */
    private static double whiteboardRoleHitWidth(String text) {
        // Width is 0.055 per character plus 0.16, clamped to [0.34, 1.45]. An 11-character name
        // gives 0.765; null counts as 6 characters (0.49); a 3-character name is raised to 4
        // (0.38); 30 characters would give 1.81 and is capped.
        int len = text == null ? 6 : Math.max(4, text.length());
        return Math.max(0.34D, Math.min(1.45D, len * 0.055D + 0.16D));
    }

    /**
     * A missing storage root, a null owner, or no compound (NBT type 10) for the owner yields one
     * two-line placeholder card. Otherwise each journal player becomes one card: seat label and
     * role in team colour, then wrapped notes and reminders. Missing "journal" or "players"
     * compounds are read as empty.
     */
    private static List<CorkCard> corkboardCards(MinecraftServer server, UUID owner, String ownerName) {
        List<CorkCard> cards = new ArrayList<>();
        class_4565 storage = server.method_22827();
        class_2487 root = storage.method_22546(PLAYER_JOURNALS_ID);
        if (root == null || owner == null || !root.method_10573(owner.toString(), 10)) {
            ComponentJsonBuilder json = new ComponentJsonBuilder();
            StringBuilder plain = new StringBuilder();
            appendCorkLine(json, plain, "No journal notes synced yet.\n", "white");
            appendCorkLine(json, plain, "Open your player journal and write notes.", "white");
            cards.add(new CorkCard(plain.toString(), json.build(), countLines(plain.toString())));
            return cards;
        }

        class_2487 entry = root.method_10562(owner.toString());
        class_2487 journal = entry.method_10573("journal", 10)
            ? entry.method_10562("journal")
            : new class_2487();
        class_2487 players = journal.method_10573("players", 10)
            ? journal.method_10562("players")
            : new class_2487();

        List<String> ids = new ArrayList<>(players.method_10541());
        // Ids are sorted by parsed seat number; ids that don't parse sort last with 999.
        ids.sort(Comparator.comparingInt(DreamDisplayManager::seatIndex));

        int activeSeats = activeSeatLimit(server);
        int fallbackSeat = 1;
        for (String pid : ids) {
            if (!players.method_10573(pid, 10)) continue;
            class_2487 p = players.method_10562(pid);
            String notes = p.method_10558("notes").trim();
            List<String> reminders = journalReminderLines(p);
            String role = p.method_10558("role").trim();
            String label = p.method_10558("display_name").trim();
            // A blank display name falls back to the raw player id.
            if (label.isBlank()) label = pid;

            int seat = seatIndex(pid);
            // Unparsed ids take the next free seat. With player1, player2 and "alice",
            // fallbackSeat is 3 after player2, so alice is shown as P3.
            if (seat >= 999) seat = fallbackSeat;
            // When the grimoire names seats, higher seats are skipped before the fallback counter
            // moves: with a limit of 5, player7 gets no card.
            if (activeSeats > 0 && seat > activeSeats) continue;
            fallbackSeat = Math.max(fallbackSeat + 1, seat + 1);
            String roleText = role.isBlank() ? "Unassigned" : role;
            String roleColor = journalRoleColor(p);

            ComponentJsonBuilder json = new ComponentJsonBuilder();
            StringBuilder plain = new StringBuilder();
            appendCorkLine(json, plain, "P" + seat + "- " + label + "\n", roleColor);
            appendCorkLine(json, plain, "Role: " + roleText + "\n", roleColor);
            appendCorkLine(json, plain, "Notes:\n", "white");
            if (notes.isBlank()) {
                appendCorkLine(json, plain, "  -\n", "white");
            } else {
                for (String line : notes.replace("\r", "").split("\n")) {
                    appendCorkWrappedLine(json, plain, "  " + line, "white", CORKBOARD_WRAP_CHARS, true);
                }
            }

            appendCorkLine(json, plain, "Reminders:\n", "white");
            if (reminders.isEmpty()) {
                appendCorkLine(json, plain, "  -", "white");
            } else {
                for (int i = 0; i < reminders.size(); i++) {
                    // Only the last reminder leaves out its trailing newline, so countLines does
                    // not count an empty line at the card's end.
                    appendCorkWrappedLine(json, plain, "  - " + reminders.get(i), "white", CORKBOARD_WRAP_CHARS, i + 1 < reminders.size());
                }
            }
            cards.add(new CorkCard(plain.toString(), json.build(), countLines(plain.toString())));
        }

        // Reached only when every player entry was skipped or was not a compound; a player with
        // blank notes still gets a card.
        if (cards.isEmpty()) {
            ComponentJsonBuilder json = new ComponentJsonBuilder();
            StringBuilder plain = new StringBuilder();
            appendCorkLine(json, plain, "No written notes yet.", "white");
            cards.add(new CorkCard(plain.toString(), json.build(), 1));
        }
        return cards;
    }

    /**
     * Returns the highest seat from 1 to 12 whose "player<n>" entry has a non-blank mc_name; gaps
     * are allowed, so named seats 1, 2 and 5 give 5. Zero, returned for missing data or any
     * failure, means no limit in corkboardCards.
     */
    private static int activeSeatLimit(MinecraftServer server) {
        if (server == null) return 0;
        try {
            class_4565 storage = server.method_22827();
            class_2487 grimoire = storage.method_22546(class_2960.method_60655("clock", "grimoire"));
            if (grimoire == null || !grimoire.method_10573("players", 10)) return 0;
            class_2487 players = grimoire.method_10562("players");
            int max = 0;
            for (int seat = 1; seat <= 12; seat++) {
                String key = "player" + seat;
                if (!players.method_10573(key, 10)) continue;
                class_2487 entry = players.method_10562(key);
                String name = entry.method_10558("mc_name").trim();
                if (!name.isBlank()) max = seat;
            }
            return max;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Counts newlines plus one, so a trailing newline adds an empty line: "a\nb\n" counts 3, and
     * "" counts 0.
     */
    private static int countLines(String text) {
        if (text == null || text.isEmpty()) return 0;
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') count++;
        }
        return count;
    }

    /**
     * Appends the same text to both builders so plain text and JSON stay in step; null or empty
     * text is skipped in both.
     */
    private static void appendCorkLine(ComponentJsonBuilder json, StringBuilder plain, String text, String color) {
        if (text == null || text.isEmpty()) return;
        plain.append(text);
        json.append(text, color);
    }

    /**
     * Width is at least 12 characters. Every wrapped piece ends in a newline except the last,
     * which ends in one only when newlineAfter is true.
     */
    private static void appendCorkWrappedLine(ComponentJsonBuilder json, StringBuilder plain, String text, String color, int maxChars, boolean newlineAfter) {
        List<String> wrapped = wrapDisplayLine(text == null ? "" : text, Math.max(12, maxChars));
        if (wrapped.isEmpty()) wrapped = List.of("");
        for (int i = 0; i < wrapped.size(); i++) {
            boolean last = i + 1 >= wrapped.size();
            appendCorkLine(json, plain, wrapped.get(i) + ((last && !newlineAfter) ? "" : "\n"), color);
        }
    }

    /**
     * Trailing whitespace is stripped and the leading indent is kept and repeated on every output
     * line. A line that fits is returned unchanged. Otherwise words are packed greedily with
     * single spaces, and a word longer than the space after the indent is cut into chunks. With
     * maxChars 12, indent "  " and a 25-letter word, two 10-letter lines are emitted and the last
     * 5 letters start the next line.
     */
    private static List<String> wrapDisplayLine(String text, int maxChars) {
        String input = text == null ? "" : text.replaceAll("\\s+$", "");
        String indent = "";
        int idx = 0;
        while (idx < input.length() && Character.isWhitespace(input.charAt(idx))) idx++;
        if (idx > 0) indent = input.substring(0, idx);
        String body = input.substring(idx);

        if (body.length() <= maxChars - indent.length()) return List.of(input);

        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder(indent);
        for (String word : body.split("\\s+")) {
            if (word.isEmpty()) continue;
            // A long word first flushes any partly filled line, so its chunks start on a fresh
            // indented line.
            if (word.length() + indent.length() > maxChars) {
                if (current.length() > indent.length()) {
                    out.add(current.toString());
                    current.setLength(0);
                    current.append(indent);
                }
                int chunkSize = Math.max(4, maxChars - indent.length());
                for (int at = 0; at < word.length(); at += chunkSize) {
                    int end = Math.min(word.length(), at + chunkSize);
                    String piece = indent + word.substring(at, end);
                    if (end < word.length()) out.add(piece);
                    else current.append(word.substring(at, end));
                }
            } else if (current.length() > indent.length() && current.length() + 1 + word.length() > maxChars) {
                out.add(current.toString());
                current.setLength(0);
                current.append(indent).append(word);
            } else {
                if (current.length() > indent.length()) current.append(' ');
                current.append(word);
            }
        }
        if (current.length() > 0) out.add(current.toString());
        return out;
    }

    /**
     * Custom reminders come first, then standard ones; blank entries are dropped by
     * collectStringList.
     */
    private static List<String> journalReminderLines(class_2487 p) {
        List<String> out = new ArrayList<>();
        collectStringList(p, "reminders_custom", out);
        collectStringList(p, "reminders", out);
        return out;
    }

    /**
     * Reads only when the key holds a list (NBT type 9), read as strings (type 8); entries are
     * trimmed and blanks skipped.
     */
    private static void collectStringList(class_2487 p, String key, List<String> out) {
        if (p == null || key == null || out == null || !p.method_10573(key, 9)) return;
        class_2499 list = p.method_10554(key, 8);
        for (int i = 0; i < list.size(); i++) {
            String s = list.method_10608(i).trim();
            if (!s.isBlank()) out.add(s);
        }
    }

    /**
     * "evil" or "red" give red, "outsider", "darkblue" or "dark_blue" give dark_blue, and anything
     * else, including a missing or empty team, gives blue.
     */
    private static String journalRoleColor(class_2487 p) {
        String team = p == null ? "" : p.method_10558("team").trim().toLowerCase(Locale.ROOT);
        if (team.equals("evil") || team.equals("red")) return "red";
        if (team.equals("outsider") || team.equals("darkblue") || team.equals("dark_blue")) return "dark_blue";
        return "blue";
    }

    private static String simpleJson(String text, String color) {
        ComponentJsonBuilder json = new ComponentJsonBuilder();
        json.append(text == null ? "" : text, color == null ? "white" : color);
        return json.build();
    }

    /**
     * First line is the role name in its type colour, second the ability in white.
     * updateHoverDescriptions only calls it for roles with a non-blank ability, so the fallback
     * text only shows for other callers.
     */
    private static String roleDescriptionJson(RoleInfo role) {
        ComponentJsonBuilder json = new ComponentJsonBuilder();
        if (role == null) {
            json.append("Unknown", "white");
            return json.build();
        }
        json.append(role.displayName() + "\n", colorForType(role.type()));
        String ability = role.ability() == null || role.ability().isBlank() ? "No description available." : role.ability();
        json.append(ability, "white");
        return json.build();
    }

    /**
     * Other and unknown types fall back to blue, the same as Townsfolk; Outsider uses a hex colour
     * instead of a named one.
     */
    private static String colorForType(String type) {
        return switch (normalType(type)) {
            case "Townsfolk" -> "blue";
            case "Traveller" -> "light_purple";
            case "Outsider" -> "#2f7dff";
            case "Fabled" -> "gold";
            case "Minion" -> "dark_red";
            case "Demon" -> "red";
                default -> "blue";
        };
    }

    /**
     * Builds a text component whose root is empty white text with each appended segment as one
     * entry of "extra". A builder with no segments yields an empty extra array.
     */
    private static final class ComponentJsonBuilder {
        private final StringBuilder extra = new StringBuilder();
        private boolean first = true;

        void append(String text, String color) {
            append(text, color, false, false);
        }

        void append(String text, String color, boolean bold, boolean underline) {
            if (text == null || text.isEmpty()) return;
            // Commas go before every segment after the first, so the array stays valid however
            // many segments are appended.
            if (!first) extra.append(',');
            first = false;
            extra.append("{\"text\":\"").append(jsonEscape(text)).append("\"");
            // Null or blank colours become "white" so every segment has a colour field.
            String c = color == null || color.isBlank() ? "white" : color;
            extra.append(",\"color\":\"").append(jsonEscape(c)).append("\"");
            if (bold) extra.append(",\"bold\":true");
            if (underline) extra.append(",\"underlined\":true");
            extra.append("}");
        }

        String build() {
            return "{\"text\":\"\",\"color\":\"white\",\"extra\":[" + extra + "]}";
        }
    }

    /**
     * Removes every "player" substring and parses the rest: "player12" and "12" give 12, "p3"
     * gives 999.
     */
    private static int seatIndex(String pid) {
        try {
            return Integer.parseInt(pid.replace("player", ""));
        } catch (Exception ignored) {
            return 999;
        }
    }

    private static DreamDisplayState.Spot spot(MinecraftServer server, String kind) {
        DreamDisplayState.Spot spot = DreamDisplayState.get(server).getSpot(kind);
        return spot == null || !spot.enabled ? null : spot;
    }

    /**
     * Looks up the owner's spot for this kind, with a null owner passing a null UUID; missing and
     * disabled spots both come back as null.
     */
    private static DreamDisplayState.Spot spot(MinecraftServer server, String kind, DreamStateStore.DreamOwner owner) {
        UUID ownerId = owner == null ? null : owner.owner;
        DreamDisplayState.Spot spot = DreamDisplayState.get(server).getSpot(kind, ownerId);
        return spot == null || !spot.enabled ? null : spot;
    }

    /**
     * Resolution order: the owner whose region holds the player's position while in the dream,
     * then the owner stored in the player's state, then the position lookup whether or not the
     * player is in the dream.
     */
    private static DreamStateStore.DreamOwner ownerForPlayer(class_3222 player) {
        if (player == null || player.method_5682() == null) return null;
        DreamStateStore store = DreamStateStore.get(player.method_5682());
        if (DreamTeleportManager.isInDream(player)) {
            DreamStateStore.DreamOwner positional = store.ownerForDreamPosition(player.method_24515());
            if (positional != null) return positional;
        }
        DreamStateStore.DreamPlayerState st = store.getPlayerState(player.method_5667());
        if (st != null && st.owner != null) {
            DreamStateStore.DreamOwner owner = store.getOwner(st.owner);
            if (owner != null) return owner;
        }
        return store.ownerForDreamPosition(player.method_24515());
    }

    /**
     * Returns true only when a forced whiteboard render was issued. allowPreview lets a player
     * without any unlock still draw it; the player must be in the dream with an enabled spot.
     */
    public static boolean refreshWhiteboardForPlayer(class_3222 player, boolean allowPreview) {
        if (player == null || player.method_5682() == null || !DreamTeleportManager.isInDream(player)) return false;
        MinecraftServer server = player.method_5682();
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        DreamStateStore.DreamOwner owner = ownerForPlayer(player);
        if (world == null || owner == null || owner.origin() == null) return false;

        DreamDisplayState.Spot spot = spot(server, "whiteboard", owner);
        if (spot == null || !spot.enabled) return false;

        if (!playerHasWhiteboard(server, player.method_5667()) && !ownerHasWhiteboard(server, owner) && !allowPreview) return false;

        forceRenderWhiteboard(server, world, owner);
        return true;
    }

    /**
     * Drops this board's signature and lines plus every player's hover entry. On the next hover
     * tick each old key is null, so every player's popup near the origin is killed and, if still
     * hovering, summoned again.
     */
    private static void forceRenderWhiteboard(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner) {
        if (server == null || world == null || owner == null || owner.origin() == null) return;
        DreamDisplayState.Spot spot = spot(server, "whiteboard", owner);
        if (spot == null || !spot.enabled) return;

        class_2338 pos = spot.absolute(owner.origin());
        String cacheKey = whiteboardCacheKey(owner, pos);
        RENDER_CACHE.remove(cacheKey);
        WHITEBOARD_LINE_CACHE.remove(cacheKey);
        HOVER_CACHE.clear();
        renderWhiteboard(server, world, owner, true, true);
    }

    /**
     * True when the owner has the unlock, or when any in-dream player with the unlock currently
     * resolves to this owner, so a visitor's unlock can show the board in someone else's dream.
     */
    private static boolean shouldRenderWhiteboard(MinecraftServer server, DreamStateStore.DreamOwner owner) {
        if (ownerHasWhiteboard(server, owner)) return true;

        if (server == null || owner == null || owner.owner == null) return false;

        try {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player == null) continue;
                if (!DreamTeleportManager.isInDream(player)) continue;
                if (!playerHasWhiteboard(server, player.method_5667())) continue;

                DreamStateStore.DreamOwner current = ownerForPlayer(player);
                if (current != null && owner.owner.equals(current.owner)) return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    private static boolean ownerHasWhiteboard(MinecraftServer server, DreamStateStore.DreamOwner owner) {
        if (server == null || owner == null || owner.owner == null) return false;
        return playerHasWhiteboard(server, owner.owner);
    }

    /**
     * Each unlocked trial id is trimmed, lower-cased and reduced with baseTrialId before comparing
     * with both accepted ids; any failure counts as no unlock.
     */
    private static boolean playerHasWhiteboard(MinecraftServer server, UUID player) {
        if (server == null || player == null) return false;
        try {
            DreamStateStore store = DreamStateStore.get(server);
            for (String id : store.unlockedTrials(player)) {
                String clean = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
                String base = DreamStateStore.baseTrialId(clean).toLowerCase(Locale.ROOT);
                if (base.equals("whiteboard_script") || base.equals("whiteboard")) return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Key "white:<owner UUID>:<packed block pos>"; a null owner gives "null" and a null position
     * 0, matching the prefixes used by clearKind and removeOwnerDisplayCaches.
     */
    private static String whiteboardCacheKey(DreamStateStore.DreamOwner owner, class_2338 pos) {
        UUID uuid = owner == null ? null : owner.owner;
        long block = pos == null ? 0L : pos.method_10063();
        return "white:" + uuid + ":" + block;
    }

    /**
     * Case-insensitive substring match in a fixed order, so a type containing several words maps
     * to the first match: "demon minion" gives Minion. Both spellings of Traveller are accepted.
     */
    private static String normalType(String type) {
        if (type == null || type.isBlank()) return "Other";
        String t = type.toLowerCase(Locale.ROOT);
        if (t.contains("townsfolk")) return "Townsfolk";
        if (t.contains("outsider")) return "Outsider";
        if (t.contains("minion")) return "Minion";
        if (t.contains("demon")) return "Demon";
        if (t.contains("traveller") || t.contains("traveler")) return "Traveller";
        if (t.contains("fabled")) return "Fabled";
        return "Other";
    }

    /**
     * Precise spots use their exact vector pushed 0.025 along the normal. Others use the block
     * centre pushed 0.08 along the normal and raised by legacyYOffset, which both board renders
     * pass as 2.25. Null input returns class_243.field_1353.
     */
    private static class_243 displayAnchor(DreamDisplayState.Spot spot, class_2338 origin, double legacyYOffset) {
        if (spot == null || origin == null) return class_243.field_1353;
        class_243 normal = normalVector(spot.yaw);
        if (spot.precise) {
            return spot.absoluteVec(origin).method_1019(normal.method_1021(0.025D));
        }
        class_2338 pos = spot.absolute(origin);
        return new class_243(pos.method_10263() + 0.5D + normal.field_1352 * 0.080D, pos.method_10264() + legacyYOffset, pos.method_10260() + 0.5D + normal.field_1350 * 0.080D);
    }

    /**
     * The right and normal vectors are perpendicular in the horizontal plane: yaw 0 gives right
     * (1, 0, 0) and normal (0, 0, 1); yaw 90 gives right (0, 0, 1) and normal (−1, 0, 0).
     */
    private static class_243 rightVector(float yaw) {
        double rad = Math.toRadians(yaw);
        return new class_243(Math.cos(rad), 0.0D, Math.sin(rad)).method_1029();
    }

    private static class_243 normalVector(float yaw) {
        double rad = Math.toRadians(yaw);
        return new class_243(-Math.sin(rad), 0.0D, Math.cos(rad)).method_1029();
    }

	/**
	 * Removes every text_display carrying one of this system's tags, including legacy tags.
	 */
	public static void clearManagedDisplayEntities(MinecraftServer server) {
		// Caches are cleared even when the dream world is absent. The exact TAG_DESC kill does not
		// match the per-player popup tags, but those popups also carry TAG_MANAGED and go with the
		// first kill.
		RENDER_CACHE.clear();
		WHITEBOARD_LINE_CACHE.clear();
		HOVER_CACHE.clear();
		class_3218 world = DreamTeleportManager.dreamWorld(server);
		if (world == null) return;
		killTaggedEverywhere(server, world, TAG_MANAGED);
		killTaggedEverywhere(server, world, TAG_CORK);
		killTaggedEverywhere(server, world, TAG_WHITE);
		killTaggedEverywhere(server, world, TAG_DESC);
		killTaggedEverywhere(server, world, LEGACY_TAG_MANAGED);
		killTaggedEverywhere(server, world, LEGACY_TAG_CORK);
		killTaggedEverywhere(server, world, LEGACY_TAG_WHITE);
		killTaggedEverywhere(server, world, LEGACY_TAG_DESC);
	}

    /**
     * Kills the kind's current and dotted tags, then, when a global spot exists for the kind,
     * every text display of any tag near that spot in each owner's region: 72 blocks for the
     * whiteboard, 48 for the corkboard, 12 otherwise. It then drops matching signatures and all
     * hover entries.
     */
    public static void clearKind(MinecraftServer server, String kind) {
        if (server == null) return;
        class_3218 world = DreamTeleportManager.dreamWorld(server);
        if (world == null) return;

        String k = DreamDisplayState.cleanKind(kind);
        String tag = tagForKind(k);
        String legacy = legacyTagForKind(k);
        if (tag != null) killTaggedEverywhere(server, world, tag);
        if (legacy != null) killTaggedEverywhere(server, world, legacy);

        DreamDisplayState.Spot spot = DreamDisplayState.get(server).getSpot(k);
        if (spot != null) {
            int radius = "whiteboard".equals(k) ? 72 : "corkboard".equals(k) ? 48 : 12;
            for (DreamStateStore.DreamOwner owner : DreamStateStore.get(server).owners().values()) {
                if (owner == null || owner.origin() == null) continue;
                killTextDisplaysNear(server, world, spot.absolute(owner.origin()), radius);
            }
        }

        // Cache prefix for the kind: corkboard maps to "cork:", whiteboard to "white:", any other
        // kind to "<kind>:".
        String prefix = k.equals("corkboard") ? "cork:" : k.equals("whiteboard") ? "white:" : k + ":";
        RENDER_CACHE.keySet().removeIf(key -> key.startsWith(prefix));
        if ("whiteboard".equals(k)) WHITEBOARD_LINE_CACHE.clear();
        HOVER_CACHE.clear();
    }

    /**
     * Forces a single display for the player's owner; the whiteboard preview skips the unlock
     * check and an unknown kind does nothing.
     */
    public static void previewDisplay(class_3222 player, String kind) {
        if (player == null || player.method_5682() == null) return;
        class_3218 world = DreamTeleportManager.dreamWorld(player.method_5682());
        DreamStateStore.DreamOwner owner = ownerForPlayer(player);
        if (world == null || owner == null) return;

        String k = DreamDisplayState.cleanKind(kind);
        if ("corkboard".equals(k)) {
            renderCorkboard(player.method_5682(), world, owner, true);
        } else if ("whiteboard".equals(k)) {
            renderWhiteboard(player.method_5682(), world, owner, true, true);
        } else if ("script_library".equals(k)) {
            refreshScriptLibraryForOwner(player.method_5682(), world, owner);
        } else if ("case_library".equals(k)) {
            refreshCaseLibraryForOwner(player.method_5682(), world, owner);
        }
    }

	/**
	 * One-time pass at tick 40: kill all tagged displays, kill every text display near each
	 * owner's origin, clear the caches, then redraw. With empty caches the unforced renders draw
	 * every corkboard and every unlocked whiteboard.
	 */
	private static void cleanupLegacyDisplayEntities(MinecraftServer server) {
		class_3218 world = DreamTeleportManager.dreamWorld(server);
		if (world == null) return;
		clearManagedDisplayEntities(server);
		for (DreamStateStore.DreamOwner owner : DreamStateStore.get(server).owners().values()) {
			clearOwnerDisplayEntities(server, world, owner);
		}
		RENDER_CACHE.clear();
		WHITEBOARD_LINE_CACHE.clear();
		HOVER_CACHE.clear();
		refreshAllCorkboards(server);
		refreshAllWhiteboards(server);
		refreshActiveDreamPlayers(server);
	}

	private static void clearOwnerDisplayEntities(MinecraftServer server, class_3218 world, DreamStateStore.DreamOwner owner) {
		if (server == null || world == null || owner == null || owner.origin() == null) return;
		// The dimension id string goes into the command so positions resolve in the dream world
		// and not the overworld.
		String dim = world.method_27983().method_29177().toString();
		class_2338 origin = owner.origin();
		removeOwnerDisplayCaches(owner);
		// Kills every text display within 384 blocks of the owner's origin, tagged or not.
		run(server, "execute in " + dim + " positioned " + origin.method_10263() + " " + origin.method_10264() + " "
			+ origin.method_10260() + " run kill @e[type=minecraft:text_display,distance=..384]");
	}

	/**
	 * Removes only this owner's board signatures and whiteboard lines, but clears the hover cache
	 * for all players.
	 */
	private static void removeOwnerDisplayCaches(DreamStateStore.DreamOwner owner) {
		if (owner == null || owner.owner == null) return;
		String corkPrefix = "cork:" + owner.owner + ":";
		String whitePrefix = "white:" + owner.owner + ":";
		RENDER_CACHE.keySet().removeIf(key -> key.startsWith(corkPrefix) || key.startsWith(whitePrefix));
		WHITEBOARD_LINE_CACHE.keySet().removeIf(key -> key.startsWith(whitePrefix));
		HOVER_CACHE.clear();
	}

    private static String tagForKind(String kind) {
        if ("corkboard".equals(kind)) return TAG_CORK;
        if ("whiteboard".equals(kind)) return TAG_WHITE;
        return null;
    }

    private static String legacyTagForKind(String kind) {
        if ("corkboard".equals(kind)) return LEGACY_TAG_CORK;
        if ("whiteboard".equals(kind)) return LEGACY_TAG_WHITE;
        return null;
    }

    /**
     * Kills every text display regardless of tag within the radius, which is raised to at least 1.
     */
    private static void killTextDisplaysNear(MinecraftServer server, class_3218 world, class_2338 around, int radius) {
        if (server == null || world == null || around == null) return;
        String dim = world.method_27983().method_29177().toString();
        run(server, "execute in " + dim + " positioned " + around.method_10263() + " " + around.method_10264() + " " + around.method_10260()
            + " run kill @e[type=minecraft:text_display,distance=.." + Math.max(1, radius) + "]");
    }

    /**
     * Kills by tag alone, with no distance filter.
     */
    private static void killTaggedEverywhere(MinecraftServer server, class_3218 world, String tag) {
        if (server == null || world == null || tag == null || tag.isBlank()) return;
        String dim = world.method_27983().method_29177().toString();
        run(server, "execute in " + dim + " run kill @e[type=minecraft:text_display,tag=" + tag + "]");
    }

    /**
     * Kills by tag within the radius around the given block; the radius is raised to at least 1.
     */
    private static void killTagged(MinecraftServer server, class_3218 world, class_2338 around, String tag, int radius) {
        if (server == null || world == null || around == null || tag == null || tag.isBlank()) return;
        String dim = world.method_27983().method_29177().toString();
        run(server, "execute in " + dim + " positioned " + around.method_10263() + " " + around.method_10264() + " " + around.method_10260()
            + " run kill @e[type=minecraft:text_display,tag=" + tag + ",distance=.." + Math.max(1, radius) + "]");
    }

    private static void summonText(MinecraftServer server, class_3218 world, double x, double y, double z, String tag, String plain, int lineWidth, double scale, float yaw) {
        String json = "{\"text\":\"" + jsonEscape(plain) + "\",\"color\":\"white\"}";
        summonTextJson(server, world, x, y, z, tag, json, lineWidth, scale, yaw);
    }

    /**
     * Default background 0x7F000000; only whiteboard cards pass their own value.
     */
    private static void summonTextJson(MinecraftServer server, class_3218 world, double x, double y, double z, String tag, String json, int lineWidth, double scale, float yaw) {
        summonTextJson(server, world, x, y, z, tag, json, lineWidth, scale, yaw, 0x7F000000);
    }

    /**
     * Coordinates, yaw and scale are formatted to three decimals with Locale.ROOT, so the decimal
     * separator is always '.' whatever the server locale. A blank tag falls back to TAG_MANAGED,
     * which is then written twice. The line width is raised to at least 80, and the JSON goes in
     * as a single-quoted SNBT string.
     */
    private static void summonTextJson(MinecraftServer server, class_3218 world, double x, double y, double z, String tag, String json, int lineWidth, double scale, float yaw, int background) {
        String dim = world.method_27983().method_29177().toString();
        String safeTag = tag == null || tag.isBlank() ? TAG_MANAGED : tag;
        String cmd = String.format(Locale.ROOT,
            "execute in %s run summon minecraft:text_display %.3f %.3f %.3f {Tags:[\"%s\",\"%s\"],Rotation:[%.3ff,0.0f],billboard:\"fixed\",alignment:\"left\",see_through:0b,shadow:1b,background:%d,brightness:{block:15,sky:15},line_width:%d,transformation:{translation:[0.0f,0.0f,0.0f],left_rotation:[0.0f,0.0f,0.0f,1.0f],scale:[%.3ff,%.3ff,%.3ff],right_rotation:[0.0f,0.0f,0.0f,1.0f]},text:%s}",
            dim, x, y, z, safeTag, TAG_MANAGED, yaw, background, Math.max(80, lineWidth), scale, scale, scale, snbtSingle(json));
        run(server, cmd);
    }

    /**
     * Backslashes are escaped first so the escapes added after them are not doubled; carriage
     * returns are dropped and newlines become \n.
     */
    private static String jsonEscape(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "");
    }

    /**
     * Escapes backslashes, then single quotes, so JSON already holding \" arrives in SNBT as \\"
     * and reads back unchanged.
     */
    private static String snbtSingle(String s) {
        return "'" + (s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'")) + "'";
    }

    /**
     * Any failure while building the source or running the command is logged as a warning and
     * swallowed, so a failed summon or kill never stops the caller's loop.
     */
    private static void run(MinecraftServer server, String command) {
        try {
            class_2168 src = server.method_3739().method_9206(4).method_9217();
            server.method_3734().method_44252(src, command);
        } catch (Throwable t) {
            ClocktowerLevelsMod.LOGGER.warn("[{}] dream display command failed: {}", "clocktower_levels", t.toString());
        }
    }
}
