/*
 * Opens with a single slider centred on the screen, set at the percent the server sent. While the
 * slider moves, its label is rewritten with the rounded percent. Each applied value sets the local
 * volume and sends that percent back in a MusicVolumePayload.
 */
package com.example.clocktowerlevels.music;

import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_357;
import net.minecraft.class_437;

/**
 * One slider that sets the local music volume and reports it to the server.
 */
public final class DreamMusicVolumeScreen extends class_437 {
    private final int percent;

    public DreamMusicVolumeScreen(int percent) {
        super(class_2561.method_43470("BOTC Music Volume"));
        this.percent = percent;
    }

    @Override
    protected void method_25426() {
        // A 200 by 20 slider whose starting value is percent / 100, so 60 starts at 0.6.
        method_37063(new class_357(field_22789 / 2 - 100, field_22790 / 2 - 10, 200, 20, label(percent), percent / 100.0D) {
            @Override
            protected void method_25346() {
                method_25355(label(percent()));
            }

            @Override
            protected void method_25344() {
                int p = percent();
                DreamMusicClientVolume.setLocalVolumePercent(p);
                ClientPlayNetworking.send(new ClocktowerLevelsNetworking.MusicVolumePayload(p));
            }

            private int percent() {
                // The slider value runs from 0 to 1; 0.6 gives 60 and 0.996 gives 100.
                return (int) Math.round(field_22753 * 100.0D);
            }
        });
    }

    private static class_2561 label(int percent) {
        return class_2561.method_43470("Music volume: " + percent + "%");
    }
}
