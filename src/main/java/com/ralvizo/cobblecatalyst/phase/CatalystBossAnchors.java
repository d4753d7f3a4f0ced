/*
 * Remembers, per boss UUID, the dimension, position and pitch/yaw a boss had when it was first
 * recorded. Both recordCombatStart and getOrCreate capture that anchor only if none exists, so
 * later calls return the first capture unchanged. A new anchor is taken only after one of the
 * clear overloads has removed the old one.
 */
package com.ralvizo.cobblecatalyst.phase;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CatalystBossAnchors {
    private static final Map<UUID, Anchor> ANCHORS = new ConcurrentHashMap<>();

    private CatalystBossAnchors() {
    }

    public static void recordCombatStart(Mob boss) {
        // computeIfAbsent keeps the first capture, so repeat calls during a fight never move the
        // anchor even if the boss has since walked away.
        ANCHORS.computeIfAbsent(boss.getUUID(), ignored -> createAnchor(boss));
    }

    public static Anchor getOrCreate(Mob boss) {
        return ANCHORS.computeIfAbsent(boss.getUUID(), ignored -> createAnchor(boss));
    }

    public static void clear(Mob boss) {
        ANCHORS.remove(boss.getUUID());
    }

    public static void clear(UUID bossId) {
        ANCHORS.remove(bossId);
    }

    private static Anchor createAnchor(Mob boss) {
        return new Anchor(
                boss.level().dimension(),
                boss.position(),
                boss.getXRot(),
                boss.getYRot()
        );
    }

    public record Anchor(ResourceKey<Level> dimension, Vec3 position, float xRot, float yRot) {
    }
}
