/*
 * Runs timed waves of extra mobs around a locked boss, one state per boss, kept in a concurrent
 * map. start builds that state from the phase config, the arena settings and the player count, and
 * tick is called with the server to advance every state, spawn when due and drop states whose boss
 * is gone. A spawn picks a weighted entity type, samples a point in a disc or a rotated box around
 * the zone center, and scans up and down for a clear standing spot. The public setters adjust a
 * live state by boss id and return false when no state exists, so they only matter between start
 * and cleanup. cleanupPhase, or tick noticing the boss is dead or unlocked, discards every mob
 * still tracked.
 */
package com.ralvizo.cobblecatalyst.phase;

import com.ralvizo.cobblecatalyst.CobbleCatalyst;
import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;
import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CatalystSupportMobManager {
    /**
     * Added to every spawned mob next to a per-boss tag built from the boss UUID, so other code
     * can find support mobs by tag.
     */
    public static final String SUPPORT_MOB_TAG = "cobblecatalyst_support_mob";

    /**
     * Number of positions tried for one spawn before giving up until the next interval.
     */
    private static final int SPAWN_ATTEMPTS = 24;
    /**
     * Spawn spacing is measured on the horizontal plane only, in blocks, squared before comparing;
     * the trainer distance is instead the half-width of a box around the candidate point.
     */
    private static final double MINIMUM_BOSS_DISTANCE = 5.0;
    private static final double MINIMUM_PLAYER_DISTANCE = 2.0;
    private static final double MINIMUM_TRAINER_DISTANCE = 3.0;
    /**
     * Keyed by boss UUID. start replaces any earlier state for the same boss, discarding its mobs.
     */
    private static final Map<UUID, SupportState> SUPPORT_STATES = new ConcurrentHashMap<>();

    /**
     * Static-only holder; never instantiated.
     */
    private CatalystSupportMobManager() {
    }

    /**
     * Sets up spawning for one boss, or clears it when support mobs are off, unconfigured or below
     * the player threshold. mobScalingPlayers drives both the alive cap and the interval; negative
     * values count as zero. Only the first configured spawn zone is used. With arena settings for
     * the boss type, the arena's center, radii and rotation replace the zone's and the center is
     * marked absolute; otherwise the center is the boss position plus the zone offset, with no
     * rotation.
     */
    public static void start(Mob boss, CatalystBossLocks.LockState lockState, CatalystParticipants.ParticipantSnapshot snapshot, CatalystPhaseConfig config, int mobScalingPlayers) {
        var data = config.supportMobs();
        if (!data.enabled() || data.entries().isEmpty() || data.spawnZones().isEmpty()) {
            // Disabled or empty configs still clear an earlier state so old mobs don't linger.
            cleanupPhase((ServerLevel) boss.level(), boss.getUUID());
            return;
        }
        int participantCount = Math.max(0, mobScalingPlayers);
        if (participantCount < data.minPlayers()) {
            cleanupPhase((ServerLevel) boss.level(), boss.getUUID());
            return;
        }
        // The per-player factor applies once per player beyond the first: per-extra-player 0.9
        // with 3 players gives 0.9 squared, 0.81.
        int extraParticipants = Math.max(0, participantCount - 1);
        double intervalMultiplier = Math.pow(data.playerScaling().intervalMultiplierPerExtraPlayer(), extraParticipants);

        CatalystPhaseConfig.SpawnZoneData zone = data.spawnZones().get(0);
        CatalystArenaSettings.ArenaSettings arena = CatalystArenaSettings.get((ServerLevel) boss.level(), lockState.entityType().getPath(), boss.position()).orElse(null);
        Vec3 center = arena == null
                ? boss.position().add(zone.centerOffset()[0], zone.centerOffset()[1], zone.centerOffset()[2])
                : arena.center();
        // The first spawn waits startDelayTicks from now.
        long now = boss.level().getGameTime();
        // An earlier state's mobs are discarded before it is replaced, or they would stay untracked.
        cleanupPhase((ServerLevel) boss.level(), boss.getUUID());
        SUPPORT_STATES.put(boss.getUUID(), new SupportState(
                boss.getUUID(),
                boss.level().dimension(),
                boss.position(),
                snapshot.selectedBattler() == null ? null : snapshot.selectedBattler().getUUID(),
                participantCount,
                data.minPlayers(),
                data.initialIntervalTicks(),
                data.minimumIntervalTicks(),
                data.intervalDecayPerSpawn(),
                data.maxAlive(),
                data.playerScaling().maxAlivePerExtraPlayer(),
                intervalMultiplier,
                now + data.startDelayTicks(),
                zone.centerOffset(),
                center,
                arena != null,
                arena == null ? zone.radius() : arena.radius(),
                arena == null ? zone.innerRadius() : arena.innerRadius(),
                zone.type(),
                zone.minOffset(),
                zone.maxOffset(),
                arena == null ? 0 : arena.rotationQuarterTurns(),
                zone.yScanDown(),
                zone.yScanUp(),
                new HashSet<>(),
                data
        ));
    }

    /**
     * Walks every state once per call; returning true from the predicate removes the state. A
     * state whose dimension is not loaded is dropped as is, while a missing, dead or unlocked boss
     * first has its tracked mobs discarded. Otherwise dead or unloaded mobs are pruned, and when
     * the due time passes one spawn is attempted if under the cap. Only a successful spawn shrinks
     * the interval, but the next due time is rescheduled either way.
     */
    public static void tick(MinecraftServer server) {
        SUPPORT_STATES.entrySet().removeIf(entry -> {
            SupportState state = entry.getValue();
            ServerLevel level = server.getLevel(state.dimension());
            if (level == null) {
                return true;
            }
            Entity entity = level.getEntity(state.bossId());
            if (!(entity instanceof Mob boss) || !boss.isAlive() || !CatalystBossLocks.isLocked(boss)) {
                cleanupTrackedMobs(level, state);
                return true;
            }

            long now = level.getGameTime();
            // Zone particles are redrawn every 10 game ticks while the visualize window is open.
            if (state.visualizeUntilGameTime() >= now && now % 10L == 0L) {
                drawSpawnZone(level, state);
            }

            // Pruning before the cap check frees slots for mobs that died or were discarded since
            // the last tick.
            pruneTrackedMobs(level, state);
            // The state stays registered below the threshold but never spawns.
            if (state.participantCount() < state.minPlayers()) {
                return false;
            }
            if (now >= state.nextSpawnGameTime()) {
                if (state.trackedMobIds().size() < state.maxAlive() && spawnOne(level, boss, state)) {
                    // Each success multiplies the base interval by the decay and floors it at the
                    // minimum: 200 ticks with decay 0.9 becomes 180, then 162, and so on.
                    state.currentIntervalTicks(Math.max(state.minimumIntervalTicks(), state.currentIntervalTicks() * state.intervalDecayPerSpawn()));
                }
                state.nextSpawnGameTime(now + nextIntervalTicks(state));
            }
            return false;
        });
    }

    /**
     * Removes the state first, then discards its mobs in the level of the state's dimension,
     * falling back to the given level if that dimension is not loaded. Does nothing for a boss
     * without a state.
     */
    public static void cleanupPhase(ServerLevel level, UUID bossId) {
        SupportState state = SUPPORT_STATES.remove(bossId);
        if (state == null) {
            return;
        }
        ServerLevel owningLevel = level.getServer().getLevel(state.dimension());
        cleanupTrackedMobs(owningLevel == null ? level : owningLevel, state);
    }

    /**
     * Returns the live settings as one text line, or empty for a null id or a boss without a
     * state.
     */
    public static Optional<String> describe(UUID bossId) {
        if (bossId == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(SUPPORT_STATES.get(bossId)).map(SupportState::describe);
    }

    /**
     * Radius is raised to at least 1. An inner radius left at or beyond it is pulled to one block
     * inside: radius 5 with inner 5 gives inner 4, and radius 0.5 becomes 1 with inner 0.
     */
    public static boolean setDiscRadius(UUID bossId, double radius) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.radius(Math.max(1.0, radius));
        if (state.innerRadius() >= state.radius()) {
            state.innerRadius(Math.max(0.0, state.radius() - 1.0));
        }
        return true;
    }

    /**
     * Opens a particle preview window of the given seconds at 20 ticks each (5 seconds is 100
     * ticks; anything below 1 counts as 1) and draws once now; tick redraws it until the window
     * ends.
     */
    public static boolean visualize(UUID bossId, int seconds, ServerLevel level) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.visualizeUntilGameTime(level.getGameTime() + Math.max(1, seconds) * 20L);
        drawSpawnZone(level, state);
        return true;
    }

    public static boolean setInnerRadius(UUID bossId, double innerRadius) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        // Kept between 0 and a quarter block inside the outer radius: radius 6 caps inner at 5.75.
        // A radius below 0.25 yields 0.
        state.innerRadius(Math.max(0.0, Math.min(innerRadius, state.radius() - 0.25)));
        return true;
    }

    /**
     * Recomputes the center from the boss position saved at start plus the new offset, so later
     * calls are not cumulative, and switches back to offset mode.
     */
    public static boolean setCenterOffset(UUID bossId, double offsetX, double offsetY, double offsetZ) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.centerOffset(new double[] {offsetX, offsetY, offsetZ});
        state.center(state.anchor().add(offsetX, offsetY, offsetZ));
        state.usesAbsoluteCenter(false);
        return true;
    }

    /**
     * Sets a fixed world center; the stored offset is kept but no longer used for the center.
     */
    public static boolean setAbsoluteCenter(UUID bossId, double x, double y, double z) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.center(new Vec3(x, y, z));
        state.usesAbsoluteCenter(true);
        return true;
    }

    /**
     * Uses the player's exact position, including height, as a fixed center.
     */
    public static boolean setCenterToPlayer(UUID bossId, ServerPlayer player) {
        if (player == null) {
            return false;
        }
        return setAbsoluteCenter(bossId, player.getX(), player.getY(), player.getZ());
    }

    /**
     * Keeps x and z and changes only the height, which also marks the center as fixed.
     */
    public static boolean setCenterY(UUID bossId, double y) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.center(new Vec3(state.center().x(), y, state.center().z()));
        state.usesAbsoluteCenter(true);
        return true;
    }

    /**
     * Negative scan depths become 0; 0 and 0 checks only the zone's own height.
     */
    public static boolean setYScan(UUID bossId, int down, int up) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.yScanDown(Math.max(0, down));
        state.yScanUp(Math.max(0, up));
        return true;
    }

    /**
     * Replaces the current interval, at least 1 tick, and sets the due time to 0 so the next tick
     * attempts a spawn at once.
     */
    public static boolean setInitialInterval(UUID bossId, int ticks) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.currentIntervalTicks(Math.max(1, ticks));
        state.nextSpawnGameTime(0L);
        return true;
    }

    /**
     * Also raises the current interval to the new floor so the next wait cannot be shorter than
     * it.
     */
    public static boolean setMinimumInterval(UUID bossId, int ticks) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.minimumIntervalTicks(Math.max(1, ticks));
        if (state.currentIntervalTicks() < state.minimumIntervalTicks()) {
            state.currentIntervalTicks(state.minimumIntervalTicks());
        }
        return true;
    }

    /**
     * Clamped to 0.1 through 1.0; 1.0 stops the interval from shrinking after spawns.
     */
    public static boolean setIntervalDecay(UUID bossId, double multiplier) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.intervalDecayPerSpawn(Math.max(0.1, Math.min(1.0, multiplier)));
        return true;
    }

    /**
     * Changes the base cap only; the effective cap still adds the per-extra-player share.
     */
    public static boolean setMaxAlive(UUID bossId, int maxAlive) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.baseMaxAlive(Math.max(0, maxAlive));
        return true;
    }

    /**
     * Negative values become 0, leaving the cap at the base for any player count.
     */
    public static boolean setMaxAlivePerExtraPlayer(UUID bossId, int maxAlive) {
        if (bossId == null) {
            return false;
        }
        SupportState state = SUPPORT_STATES.get(bossId);
        if (state == null) {
            return false;
        }
        state.maxAlivePerExtraPlayer(Math.max(0, maxAlive));
        return true;
    }

    /**
     * Chooses one entity type per call, then tries up to SPAWN_ATTEMPTS positions with a fresh
     * entity each time. A position with no standing spot is skipped; an entity that collides or
     * that the level refuses is dropped and the next position is tried. An entity type that cannot
     * be created ends the call at once. Returns true only after the mob is added and tracked.
     */
    private static boolean spawnOne(ServerLevel level, Mob boss, SupportState state) {
        Optional<EntityType<?>> optionalType = selectEntityType(level, state.config().entries());
        if (optionalType.isEmpty()) {
            return false;
        }

        for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
            Optional<Vec3> optionalPosition = randomSpawnPosition(level, boss, state);
            if (optionalPosition.isEmpty()) {
                continue;
            }
            Entity entity = optionalType.get().create(level);
            if (entity == null) {
                return false;
            }
            Vec3 position = optionalPosition.get();
            entity.moveTo(position.x(), position.y(), position.z(), level.getRandom().nextFloat() * 360.0F, 0.0F);
            entity.addTag(SUPPORT_MOB_TAG);
            entity.addTag("cobblecatalyst_boss_" + state.bossId());
            if (entity instanceof Mob mob) {
                // Persistence keeps the mob from natural despawning, so its end comes from death
                // or cleanup.
                mob.setPersistenceRequired();
                // Targets the selected battler only if that player is online, alive and in the
                // same level.
                ServerPlayer target = state.selectedBattlerId() == null ? null : level.getServer().getPlayerList().getPlayer(state.selectedBattlerId());
                if (target != null && target.isAlive() && target.level() == level) {
                    mob.setTarget(target);
                }
            }
            if (level.noCollision(entity) && level.addFreshEntity(entity)) {
                state.trackedMobIds().add(entity.getUUID());
                return true;
            }
        }
        return false;
    }

    /**
     * Weighted pick: with weights 3 and 1 the total is 4; rolls 0 to 2 end on the first entry and
     * roll 3 falls through to the second. A total of zero or less, an unparsable id or an id
     * missing from the entity registry gives empty, so that spawn is skipped.
     */
    private static Optional<EntityType<?>> selectEntityType(ServerLevel level, List<CatalystPhaseConfig.MobEntryData> entries) {
        int totalWeight = entries.stream().mapToInt(CatalystPhaseConfig.MobEntryData::weight).sum();
        if (totalWeight <= 0) {
            return Optional.empty();
        }
        int roll = level.getRandom().nextInt(totalWeight);
        for (CatalystPhaseConfig.MobEntryData entry : entries) {
            roll -= entry.weight();
            if (roll < 0) {
                ResourceLocation id = ResourceLocation.tryParse(entry.entity());
                if (id == null) {
                    CobbleCatalyst.LOGGER.warn("Ignoring invalid Catalyst support mob id: {}", entry.entity());
                    return Optional.empty();
                }
                return BuiltInRegistries.ENTITY_TYPE.getOptional(id);
            }
        }
        return Optional.empty();
    }

    /**
     * Samples one horizontal point, any type other than box using the disc, then checks heights
     * outward from the zone height. With down 2 and up 1 the order is base, base-1, base+1,
     * base-2, so lower spots win ties at equal distance and the first safe height is returned.
     */
    private static Optional<Vec3> randomSpawnPosition(ServerLevel level, Mob boss, SupportState state) {
        BlockPos horizontalBlockPos = "box".equals(state.type())
                ? randomBoxBlock(state, level.getRandom())
                : randomDiscBlock(state, level.getRandom());
        int baseY = horizontalBlockPos.getY();
        int maxScan = Math.max(state.yScanDown(), state.yScanUp());
        for (int offset = 0; offset <= maxScan; offset++) {
            if (offset <= state.yScanDown()) {
                Optional<Vec3> falling = safeMobPosition(level, boss, horizontalBlockPos, baseY - offset);
                if (falling.isPresent()) {
                    return falling;
                }
            }
            if (offset > 0 && offset <= state.yScanUp()) {
                Optional<Vec3> raised = safeMobPosition(level, boss, horizontalBlockPos, baseY + offset);
                if (raised.isPresent()) {
                    return raised;
                }
            }
        }
        return Optional.empty();
    }

    private static BlockPos randomDiscBlock(SupportState state, RandomSource random) {
        double inner = state.innerRadius();
        double outer = state.radius();
        // Square-root sampling keeps points uniformly spread over the ring's area.
        double distance = Math.sqrt(random.nextDouble() * (outer * outer - inner * inner) + inner * inner);
        double angle = random.nextDouble() * Math.PI * 2.0;
        return BlockPos.containing(
                state.center().x() + Math.cos(angle) * distance,
                state.center().y(),
                state.center().z() + Math.sin(angle) * distance
        );
    }

    /**
     * Picks a local point between the min and max offsets on x and z, treating a max below the min
     * as zero width, then rotates it by the quarter turns about the center. Height comes from the
     * center, not the offsets.
     */
    private static BlockPos randomBoxBlock(SupportState state, RandomSource random) {
        double[] min = state.minOffset();
        double[] max = state.maxOffset();
        double localX = min[0] + random.nextDouble() * Math.max(0.0, max[0] - min[0]);
        double localZ = min[2] + random.nextDouble() * Math.max(0.0, max[2] - min[2]);
        Vec3 rotated = rotateOffset(new Vec3(localX, 0.0, localZ), state.rotationQuarterTurns());
        return BlockPos.containing(
                state.center().x() + rotated.x(),
                state.center().y(),
                state.center().z() + rotated.z()
        );
    }

    /**
     * A spot is usable when the feet and head blocks have no collision shape, the block below has
     * a sturdy top face, and the spacing rules hold. The returned point is the block's horizontal
     * middle at feet height.
     */
    private static Optional<Vec3> safeMobPosition(ServerLevel level, Mob boss, BlockPos horizontalBlockPos, int y) {
        BlockPos feet = new BlockPos(horizontalBlockPos.getX(), y, horizontalBlockPos.getZ());
        BlockPos head = feet.above();
        BlockPos below = feet.below();
        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty() || !level.getBlockState(head).getCollisionShape(level, head).isEmpty() || !level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            return Optional.empty();
        }
        Vec3 position = new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        if (!hasClearDistance(level, boss, position)) {
            return Optional.empty();
        }
        return Optional.of(position);
    }

    /**
     * Rejects points within 5 blocks of the boss or 2 blocks of any non-spectator player, both
     * measured flat, or with a trainer entity inside a 6-block cube centered on the point.
     */
    private static boolean hasClearDistance(ServerLevel level, Mob boss, Vec3 position) {
        if (horizontalDistanceSqr(position, boss.position()) < MINIMUM_BOSS_DISTANCE * MINIMUM_BOSS_DISTANCE) {
            return false;
        }
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator() && horizontalDistanceSqr(position, player.position()) < MINIMUM_PLAYER_DISTANCE * MINIMUM_PLAYER_DISTANCE) {
                return false;
            }
        }
        AABB trainerCheck = new AABB(position, position).inflate(MINIMUM_TRAINER_DISTANCE);
        return level.getEntitiesOfClass(Entity.class, trainerCheck, CatalystTrainerManager::isTrainerEntity).isEmpty();
    }

    /**
     * Outlines the zone with particles 0.2 above the center: a box outline for box zones,
     * otherwise a 96-point outer circle plus a 64-point flame circle when the inner radius exceeds
     * 0.1. A small marker is always sent at the center.
     */
    private static void drawSpawnZone(ServerLevel level, SupportState state) {
        Vec3 center = state.center().add(0.0, 0.2, 0.0);
        if ("box".equals(state.type())) {
            drawBox(level, center, state.minOffset(), state.maxOffset(), state.rotationQuarterTurns(), ParticleTypes.END_ROD);
        } else {
            drawCircle(level, center, state.radius(), ParticleTypes.END_ROD, 96);
        }
        if (!"box".equals(state.type()) && state.innerRadius() > 0.1) {
            drawCircle(level, center, state.innerRadius(), ParticleTypes.FLAME, 64);
        }
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, center.x(), center.y(), center.z(), 4, 0.25, 0.05, 0.25, 0.0);
    }

    /**
     * Points are evenly spaced by angle: 96 segments puts one every 3.75 degrees, however large
     * the radius.
     */
    private static void drawCircle(ServerLevel level, Vec3 center, double radius, ParticleOptions particle, int segments) {
        for (int i = 0; i < segments; i++) {
            double angle = Math.PI * 2.0 * i / segments;
            level.sendParticles(particle, center.x() + Math.cos(angle) * radius, center.y(), center.z() + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Rotates the four flat corners with the same rule used for spawning, so the outline matches
     * where box spawns land.
     */
    private static void drawBox(ServerLevel level, Vec3 center, double[] min, double[] max, int rotationQuarterTurns, ParticleOptions particle) {
        Vec3 minMin = new Vec3(min[0], 0.0, min[2]);
        Vec3 maxMin = new Vec3(max[0], 0.0, min[2]);
        Vec3 maxMax = new Vec3(max[0], 0.0, max[2]);
        Vec3 minMax = new Vec3(min[0], 0.0, max[2]);
        drawLine(level, center.add(rotateOffset(minMin, rotationQuarterTurns)), center.add(rotateOffset(maxMin, rotationQuarterTurns)), particle);
        drawLine(level, center.add(rotateOffset(maxMin, rotationQuarterTurns)), center.add(rotateOffset(maxMax, rotationQuarterTurns)), particle);
        drawLine(level, center.add(rotateOffset(maxMax, rotationQuarterTurns)), center.add(rotateOffset(minMax, rotationQuarterTurns)), particle);
        drawLine(level, center.add(rotateOffset(minMax, rotationQuarterTurns)), center.add(rotateOffset(minMin, rotationQuarterTurns)), particle);
    }

    private static void drawLine(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle) {
        double distance = start.distanceTo(end);
        // About two points per block with at least two segments: a 4-block edge gives 8 segments
        // and 9 points, ends included.
        int segments = Math.max(2, (int) Math.ceil(distance * 2.0));
        for (int i = 0; i <= segments; i++) {
            double progress = i / (double) segments;
            Vec3 pos = start.lerp(end, progress);
            level.sendParticles(particle, pos.x(), pos.y(), pos.z(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Quarter turns about the vertical axis; floorMod maps negatives, so -1 acts as 3. One turn
     * sends x 3, z 1 to x -1, z 3.
     */
    private static Vec3 rotateOffset(Vec3 offset, int quarterTurns) {
        return switch (Math.floorMod(quarterTurns, 4)) {
            case 1 -> new Vec3(-offset.z(), offset.y(), offset.x());
            case 2 -> new Vec3(-offset.x(), offset.y(), -offset.z());
            case 3 -> new Vec3(offset.z(), offset.y(), -offset.x());
            default -> offset;
        };
    }

    private static double horizontalDistanceSqr(Vec3 a, Vec3 b) {
        double dx = a.x() - b.x();
        double dz = a.z() - b.z();
        return dx * dx + dz * dz;
    }

    /**
     * Drops ids the level cannot look up or whose entity is dead, which frees room under the alive
     * cap.
     */
    private static void pruneTrackedMobs(ServerLevel level, SupportState state) {
        state.trackedMobIds().removeIf(id -> {
            Entity entity = level.getEntity(id);
            return entity == null || !entity.isAlive();
        });
    }

    /**
     * Discards only mobs the level can still find, then forgets every id either way.
     */
    private static void cleanupTrackedMobs(ServerLevel level, SupportState state) {
        for (UUID id : state.trackedMobIds()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                entity.discard();
            }
        }
        state.trackedMobIds().clear();
    }

    /**
     * The wait is the current interval times the player factor, rounded, floored at the minimum:
     * 200 times 0.81 gives 162.
     */
    private static long nextIntervalTicks(SupportState state) {
        return Math.max(
                state.minimumIntervalTicks(),
                Math.round(state.currentIntervalTicks() * state.playerIntervalMultiplier())
        );
    }

    /**
     * Mutable per-boss settings and bookkeeping; the final fields are fixed at start while the
     * rest are changed by the setters and by tick.
     */
    private static final class SupportState {
        private final UUID bossId;
        private final ResourceKey<Level> dimension;
        /**
         * Boss position when the state was built; setCenterOffset measures from this, not from
         * where the boss is now.
         */
        private final Vec3 anchor;
        private final UUID selectedBattlerId;
        private final int participantCount;
        private final int minPlayers;
        /**
         * Kept as a double so repeated decay does not lose fractions before rounding.
         */
        private double currentIntervalTicks;
        private int minimumIntervalTicks;
        private double intervalDecayPerSpawn;
        private int baseMaxAlive;
        private int maxAlivePerExtraPlayer;
        /**
         * Fixed at start from the player count; only nextIntervalTicks applies it.
         */
        private final double playerIntervalMultiplier;
        private double radius;
        private double innerRadius;
        private String type;
        private double[] minOffset;
        private double[] maxOffset;
        private int rotationQuarterTurns;
        private double[] centerOffset;
        private Vec3 center;
        private boolean usesAbsoluteCenter;
        private int yScanDown;
        private int yScanUp;
        private long nextSpawnGameTime;
        /**
         * Not set by the constructor, so it starts at 0 until visualize extends it.
         */
        private long visualizeUntilGameTime;
        /**
         * Ids of spawned mobs still counted against the cap.
         */
        private final Set<UUID> trackedMobIds;
        /**
         * Kept so each spawn rereads the configured mob entries and weights.
         */
        private final CatalystPhaseConfig.SupportMobsData config;

        private SupportState(
                UUID bossId,
                ResourceKey<Level> dimension,
                Vec3 anchor,
                UUID selectedBattlerId,
                int participantCount,
                int minPlayers,
                double currentIntervalTicks,
                int minimumIntervalTicks,
                double intervalDecayPerSpawn,
                int baseMaxAlive,
                int maxAlivePerExtraPlayer,
                double playerIntervalMultiplier,
                long nextSpawnGameTime,
                double[] centerOffset,
                Vec3 center,
                boolean usesAbsoluteCenter,
                double radius,
                double innerRadius,
                String type,
                double[] minOffset,
                double[] maxOffset,
                int rotationQuarterTurns,
                int yScanDown,
                int yScanUp,
                Set<UUID> trackedMobIds,
                CatalystPhaseConfig.SupportMobsData config
        ) {
            this.bossId = bossId;
            this.dimension = dimension;
            this.anchor = anchor;
            this.selectedBattlerId = selectedBattlerId;
            this.participantCount = participantCount;
            this.minPlayers = minPlayers;
            this.currentIntervalTicks = currentIntervalTicks;
            this.minimumIntervalTicks = minimumIntervalTicks;
            this.intervalDecayPerSpawn = intervalDecayPerSpawn;
            this.baseMaxAlive = baseMaxAlive;
            this.maxAlivePerExtraPlayer = maxAlivePerExtraPlayer;
            this.playerIntervalMultiplier = playerIntervalMultiplier;
            this.nextSpawnGameTime = nextSpawnGameTime;
            this.centerOffset = centerOffset;
            this.center = center;
            this.usesAbsoluteCenter = usesAbsoluteCenter;
            this.radius = radius;
            this.innerRadius = innerRadius;
            this.type = type;
            this.minOffset = minOffset;
            this.maxOffset = maxOffset;
            this.rotationQuarterTurns = rotationQuarterTurns;
            this.yScanDown = yScanDown;
            this.yScanUp = yScanUp;
            this.trackedMobIds = trackedMobIds;
            this.config = config;
        }

        private UUID bossId() {
            return this.bossId;
        }

        private ResourceKey<Level> dimension() {
            return this.dimension;
        }

        private Vec3 anchor() {
            return this.anchor;
        }

        private UUID selectedBattlerId() {
            return this.selectedBattlerId;
        }

        private int participantCount() {
            return this.participantCount;
        }

        private int minPlayers() {
            return this.minPlayers;
        }

        private Set<UUID> trackedMobIds() {
            return this.trackedMobIds;
        }

        private CatalystPhaseConfig.SupportMobsData config() {
            return this.config;
        }

        private double currentIntervalTicks() {
            return this.currentIntervalTicks;
        }

        private void currentIntervalTicks(double currentIntervalTicks) {
            this.currentIntervalTicks = currentIntervalTicks;
        }

        private int minimumIntervalTicks() {
            return this.minimumIntervalTicks;
        }

        private void minimumIntervalTicks(int minimumIntervalTicks) {
            this.minimumIntervalTicks = minimumIntervalTicks;
        }

        private double intervalDecayPerSpawn() {
            return this.intervalDecayPerSpawn;
        }

        private void intervalDecayPerSpawn(double intervalDecayPerSpawn) {
            this.intervalDecayPerSpawn = intervalDecayPerSpawn;
        }

        private int baseMaxAlive() {
            return this.baseMaxAlive;
        }

        private void baseMaxAlive(int baseMaxAlive) {
            this.baseMaxAlive = baseMaxAlive;
        }

        private int maxAlivePerExtraPlayer() {
            return this.maxAlivePerExtraPlayer;
        }

        private void maxAlivePerExtraPlayer(int maxAlivePerExtraPlayer) {
            this.maxAlivePerExtraPlayer = maxAlivePerExtraPlayer;
        }

        private double playerIntervalMultiplier() {
            return this.playerIntervalMultiplier;
        }

        private double radius() {
            return this.radius;
        }

        private void radius(double radius) {
            this.radius = radius;
        }

        private double innerRadius() {
            return this.innerRadius;
        }

        private void innerRadius(double innerRadius) {
            this.innerRadius = innerRadius;
        }

        private String type() {
            return this.type;
        }

        private double[] minOffset() {
            return this.minOffset;
        }

        private double[] maxOffset() {
            return this.maxOffset;
        }

        private int rotationQuarterTurns() {
            return this.rotationQuarterTurns;
        }

        private double[] centerOffset() {
            return this.centerOffset;
        }

        private void centerOffset(double[] centerOffset) {
            this.centerOffset = centerOffset;
        }

        private Vec3 center() {
            return this.center;
        }

        private void center(Vec3 center) {
            this.center = center;
        }

        private void usesAbsoluteCenter(boolean usesAbsoluteCenter) {
            this.usesAbsoluteCenter = usesAbsoluteCenter;
        }

        private int yScanDown() {
            return this.yScanDown;
        }

        private void yScanDown(int yScanDown) {
            this.yScanDown = yScanDown;
        }

        private int yScanUp() {
            return this.yScanUp;
        }

        private void yScanUp(int yScanUp) {
            this.yScanUp = yScanUp;
        }

        private long nextSpawnGameTime() {
            return this.nextSpawnGameTime;
        }

        private void nextSpawnGameTime(long nextSpawnGameTime) {
            this.nextSpawnGameTime = nextSpawnGameTime;
        }

        private long visualizeUntilGameTime() {
            return this.visualizeUntilGameTime;
        }

        private void visualizeUntilGameTime(long visualizeUntilGameTime) {
            this.visualizeUntilGameTime = visualizeUntilGameTime;
        }

        /**
         * Computed on each call so setter changes apply right away: base 3, 2 per extra player and
         * 4 participants give 3 + 3 × 2 = 9.
         */
        private int maxAlive() {
            int extraParticipants = Math.max(0, this.participantCount - 1);
            return this.baseMaxAlive + extraParticipants * this.maxAlivePerExtraPlayer;
        }

        private String describe() {
            return "radius=" + format(this.radius)
                    + ", inner_radius=" + format(this.innerRadius)
                    + ", center=[" + format(this.center.x()) + ", " + format(this.center.y()) + ", " + format(this.center.z()) + "]"
                    + ", center_mode=" + (this.usesAbsoluteCenter ? "absolute" : "anchor_offset")
                    + ", center_offset=[" + format(this.centerOffset[0]) + ", " + format(this.centerOffset[1]) + ", " + format(this.centerOffset[2]) + "]"
                    + ", rotation=" + (Math.floorMod(this.rotationQuarterTurns, 4) * 90)
                    + ", y_scan_down=" + this.yScanDown
                    + ", y_scan_up=" + this.yScanUp
                    + ", interval_ticks=" + format(this.currentIntervalTicks)
                    + ", min_interval_ticks=" + this.minimumIntervalTicks
                    + ", decay=" + format(this.intervalDecayPerSpawn)
                    + ", max_alive=" + maxAlive()
                    + ", base_max_alive=" + this.baseMaxAlive
                    + ", max_alive_per_extra_player=" + this.maxAlivePerExtraPlayer
                    + ", participants=" + this.participantCount
                    + ", min_players=" + this.minPlayers
                    + ", alive=" + this.trackedMobIds.size();
        }

        /**
         * Locale.ROOT keeps a dot as the decimal mark whatever the server locale.
         */
        private String format(double value) {
            return String.format(Locale.ROOT, "%.2f", value);
        }
    }
}
