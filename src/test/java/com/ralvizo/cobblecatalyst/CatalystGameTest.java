/*
 * Before each test it builds a new host, registers a per-test temporary folder as a data pack, and
 * adds two players with parties and an Ignis at the origin. Tests write config into the pack with
 * pack(), lock bosses with lock(), and read results back through helpers for delivered notices,
 * chat, particles, sounds and tagged support mobs.
 */
package com.ralvizo.cobblecatalyst;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;
import com.ralvizo.cobblecatalyst.example.CatalystHost;
import com.ralvizo.cobblecatalyst.network.CatalystNoticePayload;
import com.ralvizo.cobblecatalyst.phase.CatalystSupportMobManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A new game for each test, on the host's part, with the helpers that tests share. */
abstract class CatalystGameTest {
    /**
     * Support-mob config shared by tests: spawning from the first tick at a 5-tick interval, at
     * most 2 alive, zombies only, in a ring 6 to 12 blocks around (0, 64, 0).
     */
    static final String SUPPORT_MOBS = "{\"support_mobs\": {\"enabled\": true, \"min_players\": 1, \"start_delay_ticks\": 0,"
            + " \"initial_interval_ticks\": 5, \"max_alive\": 2, \"entries\": [{\"entity\": \"minecraft:zombie\"}],"
            + " \"spawn_zones\": [{\"type\": \"disc\", \"absolute_center\": [0, 64, 0], \"radius\": 12, \"inner_radius\": 6}]}}";

    @TempDir
    Path dataPack;
    CatalystHost host;
    ServerPlayer alex;
    ServerPlayer blair;
    PathfinderMob ignis;

    @BeforeEach
    void startGame() {
        host = new CatalystHost();
        // pack() writes into this folder after it is added, so the config files a test writes take
        // effect when the mod looks them up.
        host.server.getResourceManager().addDataPack(dataPack);
        alex = host.addPlayer("Alex", 0.0D, 8.0D, 10, 20, 30);
        blair = host.addPlayer("Blair", 4.0D, 8.0D, 40);
        ignis = host.spawn(CatalystHost.ignis, 0.0D, 0.0D);
    }

    void pack(String file, String json) throws IOException {
        Path path = dataPack.resolve("data/cobblecatalyst/" + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    /** Two 25-damage hits: the second crosses 88% of 300 and locks the boss at 264. */
    void lock(Mob boss, ServerPlayer player) {
        host.hit(player, boss, 25.0F);
        host.hit(player, boss, 25.0F);
        assertTrue(CatalystBossLocks.isLocked(boss));
    }

    static List<String> notices(ServerPlayer player) {
        // DELIVERED holds every payload sent, so the filter keeps those for this player; the cast
        // expects each to be a notice.
        return PacketDistributor.DELIVERED.stream().filter(delivery -> delivery.player() == player)
                .map(delivery -> ((CatalystNoticePayload) delivery.payload()).message()).toList();
    }

    static List<String> messages(ServerPlayer player) {
        return player.systemMessages.stream().map(Component::getString).toList();
    }

    static String last(List<String> lines) {
        // Throws on an empty list.
        return lines.get(lines.size() - 1);
    }

    static boolean hasDust(List<?> particles, float red, float green) {
        // Matches dust by exact red and green components.
        return particles.stream().anyMatch(particle -> particle instanceof DustParticleOptions dust
                && dust.getColor().x == red && dust.getColor().y == green);
    }

    static boolean played(List<SoundEvent> sounds, String id) {
        return sounds.stream().anyMatch(sound -> sound.getLocation().toString().equals(id));
    }

    List<Mob> supportMobs() {
        // Only mobs carrying the support-mob tag within 100 blocks of the origin count.
        return host.level.getEntitiesOfClass(Mob.class, new AABB(-100, -64, -100, 100, 320, 100),
                mob -> mob.getTags().contains(CatalystSupportMobManager.SUPPORT_MOB_TAG));
    }
}
