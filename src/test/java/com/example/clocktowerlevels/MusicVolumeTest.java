/*
 * Checks the music-volume item that players receive, its upkeep every 20 ticks, its volume screen,
 * and the voice-chat category. Joining puts one item in hotbar slot 8. Each 20-tick upkeep keeps a
 * single copy, takes back nearby dropped copies, repairs name-only copies and finds room when slot
 * 8 is taken. Using the item with a client opens DreamMusicVolumeScreen. Its slider sets the local
 * percentage, which the server reads after one tick.
 */
package com.example.clocktowerlevels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.clocktowerlevels.music.DreamMusicClientVolume;
import com.example.clocktowerlevels.music.DreamMusicManager;
import com.example.clocktowerlevels.music.DreamMusicVolumeItem;
import com.example.clocktowerlevels.music.DreamMusicVolumeScreen;
import de.maxhenkel.voicechat.StandInVoicechat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_357;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class MusicVolumeTest {
    private final MinecraftServer server = TestHost.server();
    private final class_3222 alice = server.addPlayer("Alice");
    private final class_1661 inv = alice.method_31548();

    /**
     * Slot indices holding a music-volume item, in ascending order.
     */
    private List<Integer> itemSlots() {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < inv.method_5439(); i++) if (DreamMusicVolumeItem.isMusicVolumeItem(inv.method_5438(i))) slots.add(i);
        return slots;
    }

    @Test
    void joiningPlayersGetOneVolumeItemInSlotEight() {
        assertEquals(List.of(8), itemSlots());
        assertEquals("BOTC Music Volume", inv.method_5438(8).method_7964().getString());
    }

    @Test
    void everyTwentyTicksDuplicatesAreClearedAndDroppedCopiesComeBack() {
        // With copies in slots 3, 8 and 20, only slot 3 is left after the upkeep, the lowest of
        // the three.
        inv.method_5447(3, inv.method_5438(8).method_7972());
        inv.method_5447(20, inv.method_5438(8).method_7972());
        server.tick(20);
        assertEquals(List.of(3), itemSlots());

        // The near copy lies 8 blocks away and the far one 20. Only the near one is taken back,
        // and the item reappears in slot 8.
        class_1542 near = new class_1542(alice.method_51469(), 8, 64, 0, inv.method_5438(3));
        class_1542 far = new class_1542(alice.method_51469(), 20, 64, 0, inv.method_5438(3).method_7972());
        inv.method_5447(3, class_1799.field_8037);
        alice.method_51469().method_8649(near);
        alice.method_51469().method_8649(far);
        server.tick(20);
        assertEquals(List.of(8), itemSlots());
        // Only the far copy is left within 64 blocks of Alice.
        assertEquals(List.of(far), alice.method_51469().method_8390(class_1542.class, new class_238(alice.method_24515()).method_1014(64), e -> true));
    }

    @Test
    void usingTheItemOpensTheScreenWhoseSliderSetsAndReportsTheVolume() {
        class_310 client = new class_310(alice);
        inv.field_7545 = 8;
        assertEquals(class_1269.field_5812, alice.useItem(class_1268.MAIN_HAND));
        class_357 slider = (class_357) client.field_1755.method_25396().get(0);
        assertTrue(client.field_1755 instanceof DreamMusicVolumeScreen);
        assertEquals("Music volume: 100%", slider.method_25369().getString());

        // The click is a quarter of the way along a track that starts at x 224 and is 192 wide:
        // 224 + 0.25 × 192 = 272, which gives 25%.
        slider.method_25348(224 + 0.25 * 192, 180);
        assertEquals(25, DreamMusicClientVolume.localVolumePercent());
        assertEquals("Music volume: 25%", slider.method_25369().getString());
        // One server tick is enough for the client's 25% to reach the server.
        server.tick(1);
        assertEquals(25, DreamMusicManager.clientVolumePercent(alice));

        // Reopening the screen starts from the stored 25%, not 100%.
        alice.useItem(class_1268.MAIN_HAND);
        assertEquals("Music volume: 25%", ((class_357) client.field_1755.method_25396().get(0)).method_25369().getString());
    }

    @Test
    void voiceChatGetsTheMusicCategoryAndOnlyMusicSoundsTakeTheLocalGain() {
        assertTrue(StandInVoicechat.volumeCategories().contains("botc_music"));
        DreamMusicClientVolume.setLocalVolumePercent(40);
        // Only botc_music sounds take the 40% local gain. Proximity audio stays at full gain.
        assertEquals(0.4F, StandInVoicechat.playSound("botc_music"), 1e-6);
        assertEquals(1.0F, StandInVoicechat.playSound("proximity"), 1e-6);
    }

    @Test
    void fullHotbarsMainInventoryCopiesAndNameOnlyCopiesAreHandled() {
        // With the hotbar full, the stack in slot 8 is moved to slot 9 and the item takes slot 8.
        for (int i = 0; i < 9; i++) inv.method_5447(i, new class_1799(class_1802.field_8643));
        server.tick(20);
        assertEquals(List.of(8), itemSlots());
        assertEquals(class_1802.field_8643, inv.method_5438(9).method_7909(), "slot 8 moves to the main inventory");

        // A copy moved to slot 30 is put back into slot 8.
        class_1799 copy = inv.method_5438(8);
        inv.method_5447(8, class_1799.field_8037);
        inv.method_5447(30, copy);
        server.tick(20);
        assertEquals(List.of(8), itemSlots());

        // A stack that only carries the item's name gets the item's marker key added.
        class_1799 named = new class_1799(class_1802.field_8643);
        named.method_57379(class_9334.field_49631, class_2561.method_43470("BOTC Music Volume"));
        inv.method_5447(8, named);
        server.tick(20);
        assertTrue(inv.method_5438(8).method_57825(class_9334.field_49628, class_9279.field_49302).method_57450("clocktower_botc_music_volume"));

        // With slots 0 to 35 all full, no item is made, and slot 36 stays empty.
        for (int i = 0; i < 36; i++) inv.method_5447(i, new class_1799(class_1802.field_8643));
        server.tick(20);
        assertEquals(List.of(), itemSlots(), "with 0-35 full no item is made");
        assertTrue(inv.method_5438(36).method_7960(), "slot 8 never moves into an armour slot");
    }
}
