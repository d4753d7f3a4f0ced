/*
 * Records which players hit each boss and when, and combines that with player positions into a
 * ParticipantSnapshot. recordHit keeps one record per player per boss. The snapshot overloads
 * collect non-spectator players inside the arena and players whose last hit falls in the
 * recent-hit window, then pick a battler and a scaling count. Arena membership uses either a plain
 * radius around the boss or the rotated arena shape from the arena settings. hasRecentAttackers
 * uses the same window, and clear drops a boss's hit records.
 */
package com.ralvizo.cobblecatalyst.phase;

import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

public final class CatalystParticipants {
    public static final double ARENA_RADIUS = 64.0D;
    /**
     * A hit counts as recent for 400 ticks (20 × 20), about 20 seconds at the normal 20 ticks per
     * second.
     */
    private static final long RECENT_HIT_WINDOW_TICKS = 20L * 20L;
    /**
     * Outer key is the boss UUID and inner key the player UUID. Expired records are filtered out
     * on read and stay in the map until clear is called.
     */
    private static final Map<UUID, Map<UUID, HitRecord>> RECENT_HITS = new ConcurrentHashMap<>();

    private CatalystParticipants() {
    }

    public static void recordHit(Mob boss, ServerPlayer player) {
        // put replaces any earlier record for the same player, so only that player's latest hit
        // time and name are kept.
        RECENT_HITS.computeIfAbsent(boss.getUUID(), ignored -> new ConcurrentHashMap<>())
                .put(player.getUUID(), new HitRecord(player.getUUID(), player.getGameProfile().getName(), boss.level().getGameTime()));
    }

    public static ParticipantSnapshot snapshot(Mob boss) {
        return snapshot(boss, ARENA_RADIUS);
    }

    public static ParticipantSnapshot snapshot(Mob boss, double arenaRadius) {
        // The boss must be in a ServerLevel, otherwise this cast throws ClassCastException.
        ServerLevel level = (ServerLevel) boss.level();
        long now = level.getGameTime();
        // Radii below 1 are raised to 1, so 0 or a negative value still gives a 1-block arena.
        // Squared distances are compared to avoid a square root.
        double clampedArenaRadius = Math.max(1.0D, arenaRadius);
        double arenaRadiusSqr = clampedArenaRadius * clampedArenaRadius;
        // Sorting by profile name fixes the order of the list, and with it which arena player
        // becomes the fallback battler.
        List<ServerPlayer> arenaPlayers = level.players().stream()
                .filter(player -> !player.isSpectator())
                .filter(player -> player.distanceToSqr(boss) <= arenaRadiusSqr)
                .sorted(Comparator.comparing(player -> player.getGameProfile().getName()))
                .toList();

        Map<UUID, HitRecord> bossHits = RECENT_HITS.getOrDefault(boss.getUUID(), Map.of());
        // Worked example: a hit at tick 1000 is still kept at tick 1400 (400 ≤ 400) but dropped at
        // tick 1401.
        List<PlayerRef> recentAttackers = bossHits.values().stream()
                .filter(record -> now - record.gameTime() <= RECENT_HIT_WINDOW_TICKS)
                .sorted(Comparator.comparing(HitRecord::name))
                .map(record -> new PlayerRef(record.playerId(), record.name()))
                .toList();

        // The count covers players who stepped out but are still fighting. For example, 2 players
        // in the arena and 3 recent attackers give 3.
        int scalingCount = Math.max(arenaPlayers.size(), recentAttackers.size());
        ServerPlayer selectedBattler = selectBattler(arenaPlayers, recentAttackers, level);
        return new ParticipantSnapshot(arenaPlayers, recentAttackers, selectedBattler, scalingCount);
    }

    public static ParticipantSnapshot snapshot(Mob boss, CatalystPhaseConfig config, Optional<CatalystArenaSettings.ArenaSettings> arena) {
        ServerLevel level = (ServerLevel) boss.level();
        long now = level.getGameTime();
        // Only the first configured spawn zone is used as the box shape for arena checks; with no
        // zones the box test is skipped.
        CatalystPhaseConfig.SpawnZoneData zone = config.supportMobs().spawnZones().isEmpty()
                ? null
                : config.supportMobs().spawnZones().get(0);
        double fallbackRadius = Math.max(1.0D, config.arenaRadius());
        double fallbackRadiusSqr = fallbackRadius * fallbackRadius;
        // Without arena settings, fall back to a plain distance check around the boss.
        List<ServerPlayer> arenaPlayers = level.players().stream()
                .filter(player -> !player.isSpectator())
                .filter(player -> arena.map(settings -> isInArena(settings, zone, player.position()))
                        .orElse(player.distanceToSqr(boss) <= fallbackRadiusSqr))
                .sorted(Comparator.comparing(player -> player.getGameProfile().getName()))
                .toList();

        Map<UUID, HitRecord> bossHits = RECENT_HITS.getOrDefault(boss.getUUID(), Map.of());
        List<PlayerRef> recentAttackers = bossHits.values().stream()
                .filter(record -> now - record.gameTime() <= RECENT_HIT_WINDOW_TICKS)
                .sorted(Comparator.comparing(HitRecord::name))
                .map(record -> new PlayerRef(record.playerId(), record.name()))
                .toList();

        int scalingCount = Math.max(arenaPlayers.size(), recentAttackers.size());
        ServerPlayer selectedBattler = selectBattler(arenaPlayers, recentAttackers, level);
        return new ParticipantSnapshot(arenaPlayers, recentAttackers, selectedBattler, scalingCount);
    }

    public static void clear(Mob boss) {
        RECENT_HITS.remove(boss.getUUID());
    }

    public static boolean hasRecentAttackers(Mob boss) {
        ServerLevel level = (ServerLevel) boss.level();
        long now = level.getGameTime();
        Map<UUID, HitRecord> bossHits = RECENT_HITS.getOrDefault(boss.getUUID(), Map.of());
        return bossHits.values().stream()
                .anyMatch(record -> now - record.gameTime() <= RECENT_HIT_WINDOW_TICKS);
    }

    /**
     * Prefers the alphabetically first recent attacker if that player is still online anywhere on
     * the server, so the battler need not be in the arena list. Otherwise it returns the first
     * arena player by name, or null when both lists are empty.
     */
    private static ServerPlayer selectBattler(List<ServerPlayer> arenaPlayers, List<PlayerRef> recentAttackers, ServerLevel level) {
        if (!recentAttackers.isEmpty()) {
            ServerPlayer recent = level.getServer().getPlayerList().getPlayer(recentAttackers.get(0).playerId());
            if (recent != null) {
                return recent;
            }
        }
        return arenaPlayers.isEmpty() ? null : arenaPlayers.get(0);
    }

    private static boolean isInArena(CatalystArenaSettings.ArenaSettings arena, CatalystPhaseConfig.SpawnZoneData zone, Vec3 position) {
        // A position inside the structure bounds passes at once; Y is never checked here or in the
        // shape tests below.
        if (arena.structureBounds() != null && isInStructureBounds(arena.structureBounds(), position)) {
            return true;
        }

        // Undo the arena's rotation so the offset can be compared with the unrotated zone bounds.
        Vec3 offset = position.subtract(arena.center());
        // A negative turn count is accepted because rotateOffset normalises it with floorMod, so
        // -1 acts as 3.
        Vec3 local = rotateOffset(offset, -arena.rotationQuarterTurns());
        double cushion = arenaCushion(arena);
        // Indices 0 and 2 are the X and Z offsets. Taking min and max of each pair lets the zone
        // corners be given in either order, and the cushion widens every side.
        if ("box".equals(arena.type()) && zone != null) {
            double[] min = zone.minOffset();
            double[] max = zone.maxOffset();
            return local.x() >= Math.min(min[0], max[0]) - cushion
                    && local.x() <= Math.max(min[0], max[0]) + cushion
                    && local.z() >= Math.min(min[2], max[2]) - cushion
                    && local.z() <= Math.max(min[2], max[2]) + cushion;
        }

        // Worked example: radius 48 plus cushion 16 gives 64, so local (40, 0, 50) yields 1600 +
        // 2500 = 4100 > 4096 and counts as outside.
        double radius = Math.max(1.0D, arena.radius() + cushion);
        double distanceSquared = (local.x() * local.x()) + (local.z() * local.z());
        return distanceSquared <= radius * radius;
    }

    private static boolean isInStructureBounds(BoundingBox bounds, Vec3 position) {
        // containing floors each coordinate, so x = -0.5 maps to block -1. The fixed 2-block
        // cushion then widens the box on X and Z.
        BlockPos blockPos = BlockPos.containing(position);
        int cushion = 2;
        return blockPos.getX() >= bounds.minX() - cushion
                && blockPos.getX() <= bounds.maxX() + cushion
                && blockPos.getZ() >= bounds.minZ() - cushion
                && blockPos.getZ() <= bounds.maxZ() + cushion;
    }

    private static double arenaCushion(CatalystArenaSettings.ArenaSettings arena) {
        double baseCushion = 16.0D;
        // This boss id gets a 36-block cushion instead of 16.
        if ("the_leviathan".equals(arena.bossId())) {
            return baseCushion + 20.0D;
        }
        return baseCushion;
    }

    /**
     * Each quarter turn maps (x, z) to (-z, x); for example (1, 0, 0) becomes (0, 0, 1) at one
     * turn, and three turns map it back. Y is unchanged.
     */
    private static Vec3 rotateOffset(Vec3 offset, int quarterTurns) {
        return switch (Math.floorMod(quarterTurns, 4)) {
            case 1 -> new Vec3(-offset.z(), offset.y(), offset.x());
            case 2 -> new Vec3(-offset.x(), offset.y(), -offset.z());
            case 3 -> new Vec3(offset.z(), offset.y(), -offset.x());
            default -> offset;
        };
    }

    /**
     * The name is stored with the hit so an attacker can still be listed after going offline.
     */
    private record HitRecord(UUID playerId, String name, long gameTime) {
    }

    public record PlayerRef(UUID playerId, String name) {
    }

    /**
     * The lists come from Stream.toList and so are unmodifiable. selectedBattler may be null.
     */
    public record ParticipantSnapshot(
            List<ServerPlayer> arenaPlayers,
            List<PlayerRef> recentAttackers,
            ServerPlayer selectedBattler,
            int scalingCount
    ) {
        /**
         * Builds a new mutable list on each call, in the same name order as arenaPlayers.
         */
        public List<String> arenaPlayerNames() {
            List<String> names = new ArrayList<>();
            for (ServerPlayer player : arenaPlayers) {
                names.add(player.getGameProfile().getName());
            }
            return names;
        }

        public List<String> recentAttackerNames() {
            List<String> names = new ArrayList<>();
            for (PlayerRef attacker : recentAttackers) {
                names.add(attacker.name());
            }
            return names;
        }
    }
}
