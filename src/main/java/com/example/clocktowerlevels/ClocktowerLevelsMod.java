/*
 * Common entry point: registers the payload types, the display manager, the music volume item and
 * the vote manager, adds /script whenever commands are registered, and forwards each player world
 * change to the dream display manager.
 */
package com.example.clocktowerlevels;

import com.example.clocktowerlevels.commands.ScriptCommand;
import com.example.clocktowerlevels.dream.display.DreamDisplayManager;
import com.example.clocktowerlevels.music.DreamMusicVolumeItem;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;
import com.example.clocktowerlevels.script.ScriptVoteManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClocktowerLevelsMod implements ModInitializer {
    /**
     * Shared logger named clocktower_levels.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("clocktower_levels");

    @Override
    public void onInitialize() {
        ClocktowerLevelsNetworking.register();
        DreamDisplayManager.register();
        DreamMusicVolumeItem.register();
        ScriptVoteManager.register();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> ScriptCommand.register(dispatcher));
        // onPlayerEnteredDream checks the destination itself, so every world change is handed on.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> DreamDisplayManager.onPlayerEnteredDream(player));
    }
}
