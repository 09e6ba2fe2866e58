/*
 * Runs the mod's main and client entrypoints, then builds a server with the
 * clocktower_levels:dream world, players Alice and Bob, and a client bound to Alice. It seeds
 * command storage and places two chiseled bookshelves before any scene runs, because the shown
 * stores read command storage each time they are called. It then plays scenes in order: Alice
 * entering the dream, saving two scripts and voting, refreshing the case library, and using the
 * hotbar item that opens the music volume slider. Each section call first prints the commands the
 * mod ran since the previous call, and the run ends by printing Alice's messages and the server
 * broadcasts.
 */
package com.example.clocktowerlevels.example;

import com.example.clocktowerlevels.dream.display.DreamDisplayManager;
import com.example.clocktowerlevels.music.DreamMusicManager;
import de.maxhenkel.voicechat.StandInVoicechat;

import static net.minecraft.class_2487.compound;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_357;
import net.minecraft.class_5321;
import net.minecraft.class_7716;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/** Plays the host for the mod on the stand-in server and client, and prints what the host saw. */
public final class ExampleHost {
    public static void main(String[] args) {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        StandInVoicechat.load();
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        MinecraftServer server = new MinecraftServer("clocktower_levels:dream");
        // Same registry key as DreamTeleportManager.DREAM_WORLD, so this is the world isInDream
        // checks against.
        class_3218 dream = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("clocktower_levels", "dream")));
        class_3222 alice = server.addPlayer("Alice");
        class_3222 bob = server.addPlayer("Bob");
        // The client belongs to Alice; its current screen (field_1755) is where the volume slider
        // is found later.
        class_310 client = new class_310(alice);

        // Role names are JSON text arrays: the coloured role name, a newline, the ability and a
        // newline.
        String washerwoman = "[{\"text\":\"Washerwoman\",\"color\":\"blue\"},\"\\n\",\"You start knowing that 1 of 2 players is a particular Townsfolk.\",\"\\n\"]";
        String imp = "[{\"text\":\"Imp\",\"color\":\"red\"},\"\\n\",\"Each night*, choose a player: they die.\",\"\\n\"]";
        String chef = "[{\"text\":\"Chef\",\"color\":\"blue\"},\"\\n\",\"You start knowing how many pairs of evil players there are.\",\"\\n\"]";
        // Washerwoman and imp are flagged enabled and chef has no enabled key; the rewrite before
        // the second save swaps imp and chef, so the two saves read different flags.
        put(server, "clock", "roles", compound("washerwoman", compound("name", washerwoman, "enabled", true),
                "imp", compound("name", imp, "enabled", true), "chef", compound("name", chef)));
        put(server, "clock", "grimoire", compound("players", compound("player1", compound("mc_name", "Bob"))));
        // Alice's uuid as text; DreamStateStore parses storage keys with UUID.fromString and skips
        // any key that fails, so her entries must be keyed by this string.
        String a = alice.method_5845();
        put(server, "clocktower_levels", "player_journals", compound(a, compound("journal", compound("players", compound("player1",
                compound("display_name", "Bob", "role", "Chef", "notes", "Claims Chef, saw one pair.", "reminders", List.of("Poisoned?")))))));
        // Alice owns a dream whose origin is block (0, 64, 0), and she is listed as a player of
        // her own dream with the whiteboard_script trial unlocked.
        put(server, "clocktower_levels", "dream_state", compound("owners", compound(a, compound("name", "Alice", "x", 0, "y", 64, "z", 0)),
                "players", compound(a, compound("owner", a, "trials", List.of("whiteboard_script")))));
        // Offsets from the owner's origin: from (0, 64, 0), script_library lands on block (10, 64,
        // 0) and case_library on (-10, 64, 0); the two library spots carry no yaw, which reads as
        // 0.
        put(server, "clocktower_levels", "display_spots", compound("spots", compound(
                "corkboard", compound("x", 0.5D, "y", 0.0D, "z", 6.0D, "yaw", 180.0F),
                "whiteboard", compound("x", 0.5D, "y", 0.0D, "z", -6.0D, "yaw", 0.0F),
                "script_library", compound("x", 10.0D, "y", 0.0D, "z", 0.0D),
                "case_library", compound("x", -10.0D, "y", 0.0D, "z", 0.0D))));
        // CaseFileManager turns this single case into one written book titled The First Night,
        // with two pages.
        put(server, "clocktower_levels", "case_files", compound("cases", compound("first_night",
                compound("title", "The First Night", "author", "Clerk", "pages", List.of("Found at dawn.", "No witnesses.")))));
        // The case shelf sits on the case_library block itself, and the script shelf one block
        // above the script_library block.
        class_7716 scriptShelf = new class_7716(new class_2338(10, 65, 0));
        class_7716 caseShelf = new class_7716(new class_2338(-10, 64, 0));
        dream.method_8438(scriptShelf);
        dream.method_8438(caseShelf);

        section(server, "Alice enters her dream, looking at the whiteboard's first role line");
        // Yaw 180 faces negative z, toward the whiteboard spot six blocks north of her origin.
        alice.moveTo(dream, 0.8, 64.48, 0, 180, 0);
        server.tick(10);

        section(server, "/script save and /script vote");
        alice.runCommand("/script save Trouble Brewing");
        // Same roles, but imp loses its enabled key and chef gains one, so Night Watch is saved
        // from different flags than Trouble Brewing.
        put(server, "clock", "roles", compound("washerwoman", compound("name", washerwoman, "enabled", true),
                "imp", compound("name", imp), "chef", compound("name", chef, "enabled", true)));
        alice.runCommand("/script save Night Watch");
        // Without a name the command goes to ScriptVoteManager.start; the two named votes go to
        // ScriptVoteManager.vote, and the greedy argument keeps the space in Night Watch.
        alice.runCommand("/script vote");
        alice.runCommand("/script vote Night Watch");
        bob.runCommand("/script vote Night Watch");
        System.out.println("script shelf: " + books(scriptShelf));
        // Nothing the host does reaches the case library; the rest of the program calls this.
        DreamDisplayManager.refreshCaseLibraries(server);
        System.out.println("case shelf: " + books(caseShelf));

        section(server, "Music volume item");
        class_1661 inv = alice.method_31548();
        System.out.println("slot 8: " + inv.method_5438(8).method_7964().getString());
        // field_7545 is the selected hotbar slot, so the main-hand use below acts on slot 8.
        inv.field_7545 = 8;
        alice.useItem(class_1268.MAIN_HAND);
        // The first child of the opened screen is the slider that DreamMusicVolumeScreen adds in
        // its init.
        class_357 slider = (class_357) client.field_1755.method_25396().get(0);
        System.out.println("screen opened: " + slider.method_25369().getString());
        // Clicks at 224 + 0.6 × 192 = 339.2; for a 200-wide slider whose left edge is at 220, the
        // slider maps this to (339.2 - 224) / 192 = 0.6, which the screen's percent() rounds to
        // 60.
        slider.method_25348(224 + 0.6 * 192, 180);
        // One tick lets the server take the reported volume before it is read back.
        server.tick(1);
        System.out.println("slider moved: " + slider.method_25369().getString() + "; server holds "
                + DreamMusicManager.clientVolumePercent(alice) + "%");
        System.out.println("volume categories: " + StandInVoicechat.volumeCategories());
        System.out.println("OpenAL gain of a botc_music sound: " + StandInVoicechat.playSound("botc_music"));
        System.out.println("OpenAL gain of a proximity sound: " + StandInVoicechat.playSound("proximity"));
        section(server, "end");
        System.out.println("messages to Alice: " + text(alice.messages()));
        System.out.println("broadcasts: " + text(server.method_3760().broadcasts()));
    }

    /**
     * Replaces whatever compound the storage id held with the given one.
     */
    private static void put(MinecraftServer server, String ns, String path, class_2487 tag) {
        server.method_22827().method_22547(class_2960.method_60655(ns, path), tag);
    }

    /** Prints and forgets the commands the mod ran since the last section. */
    private static void section(MinecraftServer server, String title) {
        // A summon is shortened to its position, first tag and text.
        server.method_3734().ran().forEach(r -> System.out.println("  ran: " + r.command().replaceFirst("\\{Tags:\\[\"([^\"]+)\".*,text:", "[$1] ")));
        // Clearing keeps each section's list to its own commands.
        server.method_3734().clearRan();
        System.out.println("== " + title);
    }

    private static String books(class_7716 shelf) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < shelf.method_5439(); i++) {
            // Empty slots are skipped, so only filled slots are printed.
            if (!shelf.method_5438(i).method_7960()) {
                // Each book prints as [name: pages], with its pages read from the written book
                // content with filtering off.
                out.append('[').append(shelf.method_5438(i).method_7964().getString()).append(": ")
                        .append(text(shelf.method_5438(i).method_57824(class_9334.field_49606).method_57525(false))).append("] ");
            }
        }
        return out.toString();
    }

    private static List<String> text(List<? extends class_2561> texts) {
        // Newlines become " / " so each text stays on one printed line.
        return texts.stream().map(t -> t.getString().replace("\n", " / ")).toList();
    }
}
