/*
 * Keeps a single tagged volume-control item for each player, placed in the hotbar when there is
 * room, and opens the volume screen when that item is used. register() wires four hooks. Using the
 * item sends the screen with the percent DreamMusicManager holds for that player. Each join and
 * every 20th server tick run ensureItem, and the tick also deletes dropped copies near each
 * player. Volume percents reported by the client are handed to DreamMusicManager as a server task.
 * An item counts only by its custom-data tag, never by its name.
 */
package com.example.clocktowerlevels.music;

import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Gives players a control item that opens the music volume screen when used.
 */
public final class DreamMusicVolumeItem {
    private static final String ITEM_NAME = "BOTC Music Volume";
    private static final String ITEM_TAG = "clocktower_botc_music_volume";

    /**
     * Counts END_SERVER_TICK calls and is never reset, so the 20-tick cadence runs from the first
     * tick after register(); only the tick callback touches it.
     */
    private static long ticks = 0L;

    private DreamMusicVolumeItem() {
    }

    public static void register() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Only class_3222 players in a world without field_9236 set are handled; everything
            // else returns field_5811 untouched.
            if (world.field_9236 || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            class_1799 stack = player.method_5998(hand);
            if (!isMusicVolumeItem(stack)) {
                return class_1269.field_5811;
            }
            // ensureItem runs first, so duplicates or a stack larger than one are normalised
            // before the screen is sent.
            ensureItem(serverPlayer);
            ClocktowerLevelsNetworking.sendMusicVolumeScreen(serverPlayer, DreamMusicManager.clientVolumePercent(serverPlayer));
            return class_1269.field_5812;
        });
        ServerTickEvents.END_SERVER_TICK.register(DreamMusicVolumeItem::tick);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> ensureItem(handler.method_32311()));
        // execute() queues the volume update as a task on the server instead of applying it inside
        // the receiver callback.
        ServerPlayNetworking.registerGlobalReceiver(ClocktowerLevelsNetworking.C2S_MUSIC_VOLUME, (payload, context) ->
                context.server().execute(() -> DreamMusicManager.setReportedClientVolume(context.player(), payload.percent())));
    }

    public static void ensureItem(class_3222 player) {
        if (player == null) {
            return;
        }
        class_1661 inv = player.method_31548();
        // first holds the lowest slot index that has a tagged item; every later tagged slot is
        // cleared, so duplicates collapse to one.
        int first = -1;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (!isMusicVolumeItem(stack)) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                inv.method_5447(i, class_1799.field_8037);
            }
        }
        // Slots 0–8 count as the hotbar: a copy already there is rewritten in place as a single
        // freshly tagged item, followed by the same field_7498.method_7623() call used after every
        // change here.
        if (first >= 0 && first < 9) {
            inv.method_5447(first, oneItem(inv.method_5438(first)));
            player.field_7498.method_7623();
            return;
        }
        // preferredHotbarSlot may move slot 8's stack into the main inventory as a side effect.
        // Example: the item is in slot 20, slot 8 is full and slot 3 is empty, so the item moves
        // to slot 3 and slot 20 is cleared.
        int hotbar = preferredHotbarSlot(player);
        if (first >= 9 && hotbar >= 0) {
            class_1799 existing = inv.method_5438(first);
            inv.method_5447(first, class_1799.field_8037);
            inv.method_5447(hotbar, oneItem(existing));
            player.field_7498.method_7623();
            return;
        }
        // With no copy found, a new one is made, and method_7394 places it when the hotbar has no
        // room. A copy at slot 9 or higher with no free hotbar slot is left where it is.
        if (first < 0) {
            class_1799 created = createItem();
            if (hotbar >= 0) {
                inv.method_5447(hotbar, created);
            } else {
                inv.method_7394(created);
            }
            player.field_7498.method_7623();
        }
    }

    public static boolean isMusicVolumeItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        try {
            // Only the custom-data tag counts, so an ordinary stack renamed to the item's name is
            // left alone.
            class_9279 custom = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
            return custom.method_57461().method_10577(ITEM_TAG);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void tick(MinecraftServer server) {
        ticks++;
        // Example: ticks 20, 40 and 60 pass this check, so the sweep runs once every 20 server
        // ticks.
        if (server == null || ticks % 20L != 0L) {
            return;
        }
        // A thrown copy is deleted from the world and a replacement is put back in the inventory
        // in the same pass.
        for (class_3222 player : server.method_3760().method_14571()) {
            removeDroppedCopiesNear(player);
            ensureItem(player);
        }
    }

    private static void removeDroppedCopiesNear(class_3222 player) {
        if (player == null) {
            return;
        }
        // The search box is the player's bounding box after method_1014(12.0D), and only item
        // entities carrying the tag are removed.
        class_238 box = player.method_5829().method_1014(12.0D);
        player.method_51469().method_8390(class_1542.class, box, entity -> isMusicVolumeItem(entity.method_6983()))
                .forEach(class_1297::method_31472);
    }

    /**
     * Returns 8 if slot 8 is empty, otherwise the lowest empty hotbar slot. When the hotbar is
     * full, it frees slot 8 by moving its stack to the first empty slot from 9 to 35. It returns
     * -1 when slots 0–35 are all full.
     */
    private static int preferredHotbarSlot(class_3222 player) {
        class_1661 inv = player.method_31548();
        if (inv.method_5438(8).method_7960()) {
            return 8;
        }
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_7960()) {
                return i;
            }
        }

        // If the hotbar is full, move slot 8 into the main inventory to make room.
        class_1799 slotEight = inv.method_5438(8);
        if (!slotEight.method_7960()) {
            for (int i = 9; i < 36; i++) {
                if (inv.method_5438(i).method_7960()) {
                    // The copy is written before slot 8 is cleared, so the stack is never absent
                    // from both slots.
                    inv.method_5447(i, slotEight.method_7972());
                    inv.method_5447(8, class_1799.field_8037);
                    return 8;
                }
            }
        }
        return -1;
    }

    private static class_1799 createItem() {
        // Built from class_1802.field_8643, with the display name stored in field_49631 and a
        // custom-data compound holding ITEM_TAG set to true, which isMusicVolumeItem checks.
        class_1799 stack = new class_1799(class_1802.field_8643);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(ITEM_NAME).method_27692(class_124.field_1076));
        class_2487 tag = new class_2487();
        tag.method_10556(ITEM_TAG, true);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return stack;
    }

    private static class_1799 oneItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return createItem();
        }
        class_1799 copy = stack.method_7972();
        // Always cut to a count of 1, then the tag and name are rewritten.
        copy.method_7939(1);
        // A copy without the tag is swapped for a fresh item. The tag and name are then rewritten
        // either way, so any other custom data on the copy is dropped.
        if (!isMusicVolumeItem(copy)) {
            copy = createItem();
        }
        class_2487 tag = new class_2487();
        tag.method_10556(ITEM_TAG, true);
        copy.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        copy.method_57379(class_9334.field_49631, class_2561.method_43470(ITEM_NAME).method_27692(class_124.field_1076));
        return copy;
    }
}
