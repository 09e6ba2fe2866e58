package com.example.clocktowerlevels;

import com.example.clocktowerlevels.dream.display.DreamDisplayManager;
import de.maxhenkel.voicechat.StandInVoicechat;

import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/** Loads the mod once through the stand-in loader, as the host does, and builds test input. */
final class TestHost {
    static {
        // Runs once per JVM, on first use of this class: main entrypoints, then the voice chat
        // plug-ins, then client entrypoints.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        StandInVoicechat.load();
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    private TestHost() {
    }

    /** A started server with the dream world, with no display cache left by an earlier test. */
    static MinecraftServer server() {
        MinecraftServer server = new MinecraftServer("clocktower_levels:dream");
        DreamDisplayManager.clearManagedDisplayEntities(server);
        // Starts each test with an empty command log, so ran() lists only the commands that test
        // runs.
        server.method_3734().clearRan();
        return server;
    }

    static void store(MinecraftServer server, String ns, String path, class_2487 tag) {
        server.method_22827().method_22547(class_2960.method_60655(ns, path), tag);
    }

    /** A clock:roles entry whose name JSON carries the role's colour and ability, as the datapack writes it. */
    static class_2487 role(String name, String color, String ability, boolean enabled) {
        // The parts are pasted into the JSON unescaped, so a quote or backslash in any of them
        // breaks it.
        class_2487 tag = class_2487.compound("name", "[{\"text\":\"" + name + "\",\"color\":\"" + color + "\"},\"\\n\",\"" + ability + "\",\"\\n\"]");
        // A disabled role has no enabled key at all, not one set to false.
        if (enabled) tag.method_10556("enabled", true);
        return tag;
    }

    static List<String> ran(MinecraftServer server) {
        return server.method_3734().ran().stream().map(r -> r.command()).collect(Collectors.toList());
    }

    static List<String> strings(List<? extends class_2561> texts) {
        return texts.stream().map(class_2561::getString).collect(Collectors.toList());
    }
}
