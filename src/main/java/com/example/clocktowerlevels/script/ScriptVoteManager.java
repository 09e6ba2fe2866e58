/*
 * Runs one server-wide vote over the saved scripts. start fills the option map from the library,
 * hands out vote books and sets a deadline. vote records one choice per UUID. finish tallies the
 * votes, picks a winner at random among ties, loads its roles, marks it active and broadcasts the
 * totals. All state is static and shared, so only one vote exists at a time, and finish is reached
 * either from the listener installed by register or early from vote.
 */
package com.example.clocktowerlevels.script;

import com.example.clocktowerlevels.commands.CommandReply;
import com.example.clocktowerlevels.dream.display.DreamDisplayManager;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ScriptVoteManager {
    private static final Random RANDOM = new Random();

    private static boolean active = false;
    /**
     * Compared against server.method_3780() by the tick listener; start sets it 600 past that
     * value.
     */
    private static long endTick = 0L;
    private static UUID storytellerUuid = null;
    /**
     * Keyed by key(name), and insertion order follows sortedScripts, which fixes the order used
     * for ties and the tally.
     */
    private static final Map<String, ScriptLibraryState.SavedScript> options = new LinkedHashMap<>();
    /**
     * One entry per voter UUID holding an option key; a second vote from the same UUID is refused
     * instead of overwriting.
     */
    private static final Map<UUID, String> votes = new HashMap<>();

    private ScriptVoteManager() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // finish also rechecks active, so a vote that already finished early is not finished
            // again here.
            if (!active) return;
            if (server.method_3780() >= endTick) finish(server);
        });
    }

    /**
     * Returns 1 when a vote opens and 0 when there is no server or no saved script.
     */
    public static int start(class_3222 storyteller) {
        if (storyteller == null || storyteller.method_5682() == null) return 0;
        MinecraftServer server = storyteller.method_5682();
        ScriptLibraryState state = ScriptLibraryState.get(server);
        List<ScriptLibraryState.SavedScript> scripts = state.sortedScripts();
        if (scripts.isEmpty()) {
            storyteller.method_7353(class_2561.method_43470("No saved scripts. Use /script save <name> first.").method_27692(class_124.field_1061), false);
            return 0;
        }

        active = true;
        endTick = server.method_3780() + 600;
        storytellerUuid = storyteller.method_5667();
        // Clearing here throws away any unfinished previous vote; its ballots are never tallied.
        options.clear();
        votes.clear();
        // Scripts whose names give the same key collapse to the later one, so options can hold
        // fewer entries than the list handed to the vote books.
        for (ScriptLibraryState.SavedScript script : scripts) options.put(key(script.name), script);
        ScriptBooks.giveVoteBookToAll(server, scripts);
        server.method_3760().method_43514(class_2561.method_43470("Script vote started. Open the Script Vote book and choose one script.").method_27692(class_124.field_1065), false);
        return 1;
    }

    public static int vote(CommandContext<class_2168> ctx, String name) {
        class_2168 src = ctx.getSource();
        class_3222 player;
        try {
            player = src.method_9207();
        } catch (Exception e) {
            CommandReply.to(src, class_2561.method_43470("Only players can vote for scripts.").method_27692(class_124.field_1061));
            return 0;
        }
        if (!active) {
            player.method_7353(class_2561.method_43470("No script vote is open.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Normalized through the same key function as the option keys, so the lookup matches how
        // options were stored.
        String clean = key(name);
        ScriptLibraryState.SavedScript script = options.get(clean);
        if (script == null) {
            player.method_7353(class_2561.method_43470("Unknown script option.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (votes.containsKey(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You have already voted for a script.").method_27692(class_124.field_1061), false);
            return 0;
        }
        votes.put(player.method_5667(), clean);
        player.method_7353(class_2561.method_43470("Voted for " + script.name + ".").method_27692(class_124.field_1060), false);
        // Runs after the vote is stored so that this ballot counts toward the threshold.
        maybeFinishEarly(player.method_5682());
        return 1;
    }

    public static boolean isActive() {
        return active;
    }

    private static void maybeFinishEarly(MinecraftServer server) {
        if (!active || server == null) return;
        // With a list of size 3, the third distinct ballot ends the vote at once.
        int eligible = server.method_3760().method_14571().size();
        // The eligible > 0 check stops an empty list from finishing the vote, since 0 >= 0 would
        // otherwise hold.
        if (eligible > 0 && votes.size() >= eligible) finish(server);
    }

    private static void finish(MinecraftServer server) {
        if (!active || server == null) return;
        // Cleared first so any later call, from the tick listener or a late vote, stops at the
        // first check.
        active = false;
        ScriptBooks.removeVoteBooks(server);

        // On this early return, options, votes and storytellerUuid stay set until the next start
        // clears them.
        if (options.isEmpty()) return;
        Map<String, Integer> tally = new LinkedHashMap<>();
        for (String key : options.keySet()) tally.put(key, 0);
        // computeIfPresent skips keys absent from options, so a stray ballot cannot add a row.
        for (String vote : votes.values()) tally.computeIfPresent(vote, (k, v) -> v + 1);

        // Starting below any count lets the first option set best. Afterwards tied holds every
        // option sharing the top count, in option order: A=2, B=0, C=2 gives [A, C].
        int best = Integer.MIN_VALUE;
        List<String> tied = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : tally.entrySet()) {
            int count = entry.getValue();
            if (count > best) {
                best = count;
                tied.clear();
                tied.add(entry.getKey());
            } else if (count == best) {
                tied.add(entry.getKey());
            }
        }
        if (tied.isEmpty()) tied.addAll(options.keySet());
        // A single leader is always chosen; with no ballots every option ties at 0 and one is
        // drawn at random.
        String winnerKey = tied.get(RANDOM.nextInt(tied.size()));
        ScriptLibraryState.SavedScript winner = options.get(winnerKey);
        if (winner == null) return;

        ScriptLibraryState state = ScriptLibraryState.get(server);
        RoleStorage.loadEnabledRoles(server, winner.roles);
        state.setActive(winner.name);

        // Books go to the storyteller only if method_14602 finds the stored UUID; otherwise this
        // step is skipped.
        class_3222 storyteller = storytellerUuid == null ? null : server.method_3760().method_14602(storytellerUuid);
        if (storyteller != null) RoleStorage.giveStorytellerBooks(storyteller);
        DreamDisplayManager.refreshAllWhiteboards(server);
        // The tie note appears whenever several options share the top count, including when nobody
        // voted.
        String tieText = tied.size() > 1 ? " (random tie break)" : "";
        server.method_3760().method_43514(class_2561.method_43470("Script vote winner: " + winner.name + tieText + ".").method_27692(class_124.field_1060), false);

        List<String> resultSummary = voteSummaryLines(tally);
        // The summary is empty exactly when no option received a vote, which picks the "no votes"
        // message.
        if (!resultSummary.isEmpty()) {
            server.method_3760().method_43514(class_2561.method_43470("Script vote totals:").method_27692(class_124.field_1065), false);
            for (String line : resultSummary) server.method_3760().method_43514(class_2561.method_43470("- " + line).method_27692(class_124.field_1065), false);
        } else {
            server.method_3760().method_43514(class_2561.method_43470("No script votes were cast.").method_27692(class_124.field_1080), false);
        }

        // Reset only on this path, after the summary, because voteSummaryLines reads options.
        options.clear();
        votes.clear();
        storytellerUuid = null;
    }

    /**
     * Builds one line per option with at least one vote, such as "Alpha got 1 vote"; zero counts
     * and keys missing from options are left out.
     */
    private static List<String> voteSummaryLines(Map<String, Integer> tally) {
        List<String> lines = new ArrayList<>();
        if (tally == null || tally.isEmpty()) return lines;

        List<Map.Entry<String, Integer>> nonZero = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : tally.entrySet()) {
            if (entry.getValue() == null || entry.getValue() <= 0) continue;
            nonZero.add(entry);
        }

        // Most votes first, then newest saved script, then name.
        nonZero.sort((a, b) -> {
            int byVotes = Integer.compare(b.getValue(), a.getValue());
            if (byVotes != 0) return byVotes;

            ScriptLibraryState.SavedScript as = options.get(a.getKey());
            ScriptLibraryState.SavedScript bs = options.get(b.getKey());
            // A key missing from options sorts as saved at 0, after every saved script with a
            // positive time.
            long at = as == null ? 0L : as.savedAtMillis;
            long bt = bs == null ? 0L : bs.savedAtMillis;
            int byNewest = Long.compare(bt, at);
            if (byNewest != 0) return byNewest;

            String an = as == null ? a.getKey() : as.name;
            String bn = bs == null ? b.getKey() : bs.name;
            return an.compareToIgnoreCase(bn);
        });

        for (Map.Entry<String, Integer> entry : nonZero) {
            ScriptLibraryState.SavedScript script = options.get(entry.getKey());
            if (script == null) continue;
            int count = entry.getValue();
            lines.add(script.name + " got " + count + (count == 1 ? " vote" : " votes"));
        }
        return lines;
    }

    /**
     * Display names in option order; empty before the first start and after a vote finishes with a
     * winner.
     */
    public static Set<String> optionNames() {
        Set<String> names = new LinkedHashSet<>();
        for (ScriptLibraryState.SavedScript script : options.values()) names.add(script.name);
        return names;
    }

    private static String key(String value) {
        // Locale.ROOT keeps the lowercasing independent of the server's default locale.
        return ScriptLibraryState.cleanName(value).toLowerCase(Locale.ROOT);
    }
}
