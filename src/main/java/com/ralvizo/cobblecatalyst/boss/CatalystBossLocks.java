/*
 * Freezes supported bosses at a percentage of their max health while a phase runs, then restores
 * them. tryLockAtThreshold saves a LockState snapshot, moves the boss to its anchor and makes it
 * invulnerable with no AI. tick must run every server tick: it reapplies each lock, pins health
 * and shows particles, and it drops locks whose boss died or is no longer loaded. releaseWin and
 * releaseLoss end a lock and put back the saved AI and invulnerability flags; a win also caps
 * health for 600 ticks. Three concurrent maps keyed by boss UUID hold this state, and the phase
 * manager is told of each lock, release and removal.
 */
package com.ralvizo.cobblecatalyst.boss;

import com.ralvizo.cobblecatalyst.CobbleCatalyst;
import com.ralvizo.cobblecatalyst.phase.CatalystArenaSettings;
import com.ralvizo.cobblecatalyst.phase.CatalystBossAnchors;
import com.ralvizo.cobblecatalyst.phase.CatalystPhaseManager;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Locks supported bosses at a health threshold and restores them when released. */
public final class CatalystBossLocks {
    /**
     * Expressed as a percent of max health; any percent passed to tryLockAtThreshold is clamped to
     * the range 1 to 99 first.
     */
    public static final double DEFAULT_THRESHOLD_PERCENT = 88.0;

    public static final ResourceLocation IGNIS_ID = ResourceLocation.fromNamespaceAndPath("cataclysm", "ignis");
    public static final ResourceLocation NETHERITE_MONSTROSITY_ID =
            ResourceLocation.fromNamespaceAndPath("cataclysm", "netherite_monstrosity");
    public static final ResourceLocation HARBINGER_ID = ResourceLocation.fromNamespaceAndPath("cataclysm", "the_harbinger");
    public static final ResourceLocation LEVIATHAN_ID = ResourceLocation.fromNamespaceAndPath("cataclysm", "the_leviathan");
    public static final ResourceLocation ENDER_GUARDIAN_ID = ResourceLocation.fromNamespaceAndPath("cataclysm", "ender_guardian");
    public static final ResourceLocation MALEDICTUS_ID = ResourceLocation.fromNamespaceAndPath("cataclysm", "maledictus");
    public static final ResourceLocation ANCIENT_REMNANT_ID = ResourceLocation.fromNamespaceAndPath("cataclysm", "ancient_remnant");
    public static final ResourceLocation SCYLLA_ID = ResourceLocation.fromNamespaceAndPath("cataclysm", "scylla");

    /**
     * Only entities whose registry key is one of these eight ids can be locked or found by the
     * search methods.
     */
    public static final Set<ResourceLocation> SUPPORTED_BOSS_IDS = Set.of(
            IGNIS_ID,
            NETHERITE_MONSTROSITY_ID,
            HARBINGER_ID,
            LEVIATHAN_ID,
            ENDER_GUARDIAN_ID,
            MALEDICTUS_ID,
            ANCIENT_REMNANT_ID,
            SCYLLA_ID
    );

    /**
     * Active locks keyed by boss UUID. tick removes an entry once its dimension is missing or its
     * boss is gone or dead.
     */
    private static final Map<UUID, LockState> LOCKS = new ConcurrentHashMap<>();
    /**
     * Locks dropped because their boss was not found, such as when its chunk unloaded. The boss was
     * saved with the lock's flags, so release's flags are restored once it is found again.
     */
    private static final Map<UUID, LockState> UNLOADED_LOCKS = new ConcurrentHashMap<>();
    /**
     * Health caps set by releaseWin, keyed by boss UUID and enforced by tick until they expire.
     */
    private static final Map<UUID, PostWinHealthCeiling> POST_WIN_HEALTH_CEILINGS = new ConcurrentHashMap<>();
    /**
     * At the standard 20 ticks per second this is 30 seconds.
     */
    private static final long POST_WIN_HEALTH_CEILING_TICKS = 600L;
    /**
     * RGB components are in the range 0 to 1 and the particle scale is 1. These colours are used
     * only by the threshold burst.
     */
    private static final DustParticleOptions WHITE_DUST = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.0F);
    private static final DustParticleOptions LIGHT_GRAY_DUST = new DustParticleOptions(new Vector3f(0.78F, 0.78F, 0.78F), 1.0F);
    private static final DustParticleOptions GRAY_DUST = new DustParticleOptions(new Vector3f(0.48F, 0.48F, 0.48F), 1.0F);

    private CatalystBossLocks() {
    }

    public static boolean isSupportedBoss(LivingEntity entity) {
        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return SUPPORTED_BOSS_IDS.contains(entityId);
    }

    /**
     * A boss counts as locked only while it is in LOCKS; entries parked in UNLOADED_LOCKS do not
     * count.
     */
    public static boolean isLocked(Entity entity) {
        return LOCKS.containsKey(entity.getUUID());
    }

    public static Optional<LockState> getLock(Entity entity) {
        return Optional.ofNullable(LOCKS.get(entity.getUUID()));
    }

    /**
     * The search box is a cube with half-side radius, so its corners reach farther than radius.
     * The closest match is picked by squared distance, and the result is empty when nothing
     * matches.
     */
    public static Optional<Mob> findNearestSupportedBoss(ServerLevel level, Vec3 center, double radius, boolean lockedOnly) {
        return level.getEntitiesOfClass(
                        Mob.class,
                        new AABB(center, center).inflate(radius),
                        entity -> isSupportedBoss(entity) && (!lockedOnly || isLocked(entity))
                )
                .stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(center)));
    }

    public static List<Mob> findLoadedSupportedBosses(ServerLevel level, boolean lockedOnly) {
        // The bounds span ±3e7 blocks horizontally, which is the vanilla coordinate limit, and the
        // full build height. In effect this returns every loaded matching mob in the level.
        AABB loadedWorldBounds = new AABB(
                -3.0E7D,
                level.getMinBuildHeight(),
                -3.0E7D,
                3.0E7D,
                level.getMaxBuildHeight(),
                3.0E7D
        );

        return level.getEntitiesOfClass(
                Mob.class,
                loadedWorldBounds,
                entity -> isSupportedBoss(entity) && (!lockedOnly || isLocked(entity))
        );
    }

    /**
     * Returns false for an unsupported boss or one that is already locked. The threshold health is
     * taken from the clamped percent; for example, max 200 at 88% gives 176. Without forceHealth
     * the health is left alone here, but tick pins it to that value on the next pass.
     */
    public static boolean tryLockAtThreshold(Mob boss, double thresholdPercent, boolean forceHealth) {
        if (!isSupportedBoss(boss) || isLocked(boss)) {
            return false;
        }

        double clampedPercent = clampPercent(thresholdPercent);
        float thresholdHealth = healthForPercent(boss, clampedPercent);
        if (forceHealth) {
            boss.setHealth(thresholdHealth);
        }

        // Captured before the move to the anchor, so lockPosition records where the boss stood
        // when it was locked, not the anchor point.
        Vec3 phasePosition = boss.position();
        CatalystBossAnchors.Anchor anchor = CatalystBossAnchors.getOrCreate(boss);
        // wasNoAi and wasInvulnerable are read before applyLock overwrites them, so
        // restoreUnlockedState can put the originals back.
        LockState state = new LockState(
                boss.getUUID(),
                boss.level().dimension(),
                BuiltInRegistries.ENTITY_TYPE.getKey(boss.getType()),
                clampedPercent,
                thresholdHealth,
                boss.getMaxHealth(),
                boss.isNoAi(),
                boss.isInvulnerable(),
                phasePosition,
                boss.getXRot(),
                boss.getYRot(),
                boss.getTarget() == null ? null : boss.getTarget().getUUID()
        );

        // The lock is stored before the phase manager is notified, so isLocked and getLock already
        // see it during onBossLocked.
        LOCKS.put(boss.getUUID(), state);
        moveBossToAnchor(boss, anchor);
        applyLock(boss);
        spawnThresholdBurst(boss);
        CatalystPhaseManager.onBossLocked(boss, state);
        CobbleCatalyst.LOGGER.info("Locked catalyst boss {} at {}% HP.", boss.getUUID(), clampedPercent);
        return true;
    }

    public static void tick(MinecraftServer server) {
        LOCKS.entrySet().removeIf(entry -> {
            LockState state = entry.getValue();
            ServerLevel level = server.getLevel(state.dimension());
            // A missing dimension drops the lock silently, without the removal callback.
            if (level == null) {
                return true;
            }

            Entity entity = level.getEntity(state.bossId());
            // If the entity is not found (for example, unloaded), its lock is parked in
            // UNLOADED_LOCKS so its flags can be restored later. If it is dead or not a Mob, the
            // lock is simply dropped. In both cases the phase manager is told.
            if (!(entity instanceof Mob boss) || !boss.isAlive()) {
                if (entity == null) {
                    UNLOADED_LOCKS.put(state.bossId(), state);
                }
                CatalystPhaseManager.onBossRemoved(level, state);
                return true;
            }

            // Reapplied on every pass so the flags, target and motion stay frozen for the whole
            // life of the lock.
            applyLock(boss);

            // The pinned value never exceeds the current max. For example, with a threshold of 176
            // and a max lowered to 150, health is pinned to 150. The 0.01 tolerance skips
            // rewriting a value that is already effectively equal.
            float lockedHealth = Math.min(state.thresholdHealth(), boss.getMaxHealth());
            if (Math.abs(boss.getHealth() - lockedHealth) > 0.01F) {
                boss.setHealth(lockedHealth);
            }

            spawnLockParticles(boss);
            return false;
        });

        // A parked lock has no expiry. It stays until its boss is found again as a Mob in its
        // dimension, and then its saved flags are restored.
        UNLOADED_LOCKS.values().removeIf(state -> {
            ServerLevel level = server.getLevel(state.dimension());
            if (level != null && level.getEntity(state.bossId()) instanceof Mob boss) {
                restoreUnlockedState(boss, state);
                return true;
            }
            return false;
        });

        // A ceiling ends when its dimension is missing, when its boss is gone or dead (which also
        // clears the boss's anchor), or when it expires. Until then, health is only ever lowered
        // to the cap, never raised.
        POST_WIN_HEALTH_CEILINGS.entrySet().removeIf(entry -> {
            PostWinHealthCeiling ceiling = entry.getValue();
            ServerLevel level = server.getLevel(ceiling.dimension());
            if (level == null) {
                return true;
            }

            Entity entity = level.getEntity(ceiling.bossId());
            if (!(entity instanceof Mob boss) || !boss.isAlive()) {
                CatalystBossAnchors.clear(ceiling.bossId());
                return true;
            }

            // The comparison is strict, so the cap still applies on the expiry tick itself.
            if (level.getGameTime() > ceiling.expiresAtGameTime()) {
                return true;
            }

            float cap = Math.min(ceiling.healthCeiling(), boss.getMaxHealth());
            if (boss.getHealth() > cap) {
                boss.setHealth(cap);
            }

            return false;
        });
    }

    /**
     * Returns false if the boss was not locked. Health is set back to the threshold value, capped
     * at max, and the ceiling stops the boss from healing above that value for 600 ticks. The
     * flags are restored before the phase manager callback runs.
     */
    public static boolean releaseWin(Mob boss) {
        LockState state = LOCKS.remove(boss.getUUID());
        if (state == null) {
            return false;
        }

        boss.setHealth(Math.min(state.thresholdHealth(), boss.getMaxHealth()));
        POST_WIN_HEALTH_CEILINGS.put(boss.getUUID(), new PostWinHealthCeiling(
                boss.getUUID(),
                boss.level().dimension(),
                Math.min(state.thresholdHealth(), boss.getMaxHealth()),
                boss.level().getGameTime() + POST_WIN_HEALTH_CEILING_TICKS
        ));
        restoreUnlockedState(boss, state);
        CatalystPhaseManager.onBossReleased(boss, state, true);
        CobbleCatalyst.LOGGER.info("Released catalyst boss {} as win.", boss.getUUID());
        return true;
    }

    /**
     * A loss heals the boss to full and drops any leftover ceiling, so the heal is not undone by a
     * later tick.
     */
    public static boolean releaseLoss(Mob boss) {
        LockState state = LOCKS.remove(boss.getUUID());
        if (state == null) {
            return false;
        }

        POST_WIN_HEALTH_CEILINGS.remove(boss.getUUID());
        boss.setHealth(boss.getMaxHealth());
        restoreUnlockedState(boss, state);
        CatalystPhaseManager.onBossReleased(boss, state, false);
        CobbleCatalyst.LOGGER.info("Released catalyst boss {} as loss.", boss.getUUID());
        return true;
    }

    /**
     * The percent is clamped first; for example, max 200 at 150% clamps to 99% and gives 198.
     */
    public static float healthForPercent(LivingEntity entity, double thresholdPercent) {
        return (float) (entity.getMaxHealth() * (clampPercent(thresholdPercent) / 100.0));
    }

    public static double clampPercent(double percent) {
        // Keeps values in the range 1 to 99; for example, 0 becomes 1 and 120 becomes 99.
        return Math.max(1.0, Math.min(99.0, percent));
    }

    public static void clearPostWinHealthCeiling(Mob boss) {
        POST_WIN_HEALTH_CEILINGS.remove(boss.getUUID());
    }

    /**
     * The move is skipped when the anchor belongs to another dimension. Rotation comes from the
     * anchor, and velocity is zeroed.
     */
    private static void moveBossToAnchor(Mob boss, CatalystBossAnchors.Anchor anchor) {
        if (!boss.level().dimension().equals(anchor.dimension())) {
            return;
        }

        Vec3 position = anchor.position();
        // For this one boss type, the anchor's Y is replaced by the centre Y of the arena settings
        // found near the anchor, while its X and Z are kept. If no arena is found, the anchor
        // position is used unchanged.
        if (BuiltInRegistries.ENTITY_TYPE.getKey(boss.getType()).equals(ENDER_GUARDIAN_ID)
                && boss.level() instanceof ServerLevel level) {
            Vec3 anchorPosition = position;
            position = CatalystArenaSettings.get(level, ENDER_GUARDIAN_ID.getPath(), anchorPosition)
                    .map(arena -> new Vec3(anchorPosition.x(), arena.center().y(), anchorPosition.z()))
                    .orElse(position);
        }
        boss.moveTo(position.x(), position.y(), position.z(), anchor.yRot(), anchor.xRot());
        boss.setYHeadRot(anchor.yRot());
        boss.setYBodyRot(anchor.yRot());
        boss.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * hurtMarked makes the server send the zeroed velocity to clients, and resetting fallDistance
     * keeps fall distance from building up while the boss is frozen.
     */
    private static void applyLock(Mob boss) {
        boss.setInvulnerable(true);
        boss.setNoAi(true);
        boss.setTarget(null);
        boss.getNavigation().stop();
        boss.setDeltaMovement(Vec3.ZERO);
        boss.hurtMarked = true;
        boss.fallDistance = 0.0F;
    }

    /**
     * Restores only the two saved flags and stops motion. Target, position and rotation are left
     * as they are.
     */
    private static void restoreUnlockedState(Mob boss, LockState state) {
        boss.setNoAi(state.wasNoAi());
        boss.setInvulnerable(state.wasInvulnerable());
        boss.setDeltaMovement(Vec3.ZERO);
        boss.hurtMarked = true;
    }

    /**
     * Fires only when the boss's tickCount is a multiple of 10. Spread scales with the hitbox but
     * has minimums: a 4-wide boss gets a horizontal spread of 2.8, while a 0.5-wide one gets the
     * floor of 0.6.
     */
    private static void spawnLockParticles(Mob boss) {
        if (boss.tickCount % 10 != 0 || !(boss.level() instanceof ServerLevel level)) {
            return;
        }

        double y = boss.getY() + boss.getBbHeight() * 0.55;
        double width = Math.max(0.6, boss.getBbWidth() * 0.7);
        double height = Math.max(0.8, boss.getBbHeight() * 0.3);
        level.sendParticles(ParticleTypes.END_ROD, boss.getX(), y, boss.getZ(), 10, width, height, width, 0.015);
    }

    /**
     * Sent once when a lock starts. Spreads scale from the hitbox with minimums of 1.35 wide and
     * 1.4 high; for example, a 2-wide boss gets a width of 2.3.
     */
    private static void spawnThresholdBurst(Mob boss) {
        if (!(boss.level() instanceof ServerLevel level)) {
            return;
        }

        double y = boss.getY() + boss.getBbHeight() * 0.55;
        double width = Math.max(1.35, boss.getBbWidth() * 1.15);
        double height = Math.max(1.4, boss.getBbHeight() * 0.55);
        level.sendParticles(ParticleTypes.POOF, boss.getX(), y, boss.getZ(), 46, width, height, width, 0.035);
        level.sendParticles(ParticleTypes.CLOUD, boss.getX(), y + 0.2, boss.getZ(), 42, width * 1.15, height * 0.7, width * 1.15, 0.025);
        level.sendParticles(ParticleTypes.CLOUD, boss.getX(), boss.getY() + 0.25, boss.getZ(), 30, width * 1.2, 0.2, width * 1.2, 0.018);
        level.sendParticles(WHITE_DUST, boss.getX(), y + 0.1, boss.getZ(), 8, width * 0.75, height * 0.45, width * 0.75, 0.01);
        level.sendParticles(LIGHT_GRAY_DUST, boss.getX(), y, boss.getZ(), 10, width * 0.85, height * 0.45, width * 0.85, 0.01);
        level.sendParticles(GRAY_DUST, boss.getX(), boss.getY() + 0.35, boss.getZ(), 8, width * 0.8, 0.2, width * 0.8, 0.01);
    }

    /**
     * Snapshot taken at the moment of locking. The flags, threshold and position are read from it
     * on release and during ticking.
     */
    public record LockState(
            UUID bossId,
            ResourceKey<Level> dimension,
            ResourceLocation entityType,
            double thresholdPercent,
            float thresholdHealth,
            float maxHealthAtLock,
            boolean wasNoAi,
            boolean wasInvulnerable,
            Vec3 lockPosition,
            float xRot,
            float yRot,
            UUID originalTarget
    ) {
        /**
         * BlockPos.containing floors each coordinate, so a position such as (-0.5, 64.2, 3.9)
         * becomes (-1, 64, 3).
         */
        public BlockPos blockPosition() {
            return BlockPos.containing(lockPosition);
        }
    }

    /**
     * expiresAtGameTime is the level's game time at release plus 600.
     */
    private record PostWinHealthCeiling(
            UUID bossId,
            ResourceKey<Level> dimension,
            float healthCeiling,
            long expiresAtGameTime
    ) {
    }
}
