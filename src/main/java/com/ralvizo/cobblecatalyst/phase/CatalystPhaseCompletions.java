/*
 * Tracks, per boss UUID, which phase ids have completed and the dimension the boss was in.
 * markComplete creates that state lazily and isComplete reads it. tick is meant to run repeatedly
 * with the server and discards a boss's state once its dimension or live entity can't be found. It
 * also discards the state once an unlocked boss has looked reset for RESET_STABLE_TICKS in a row.
 * A reset means no target, full health and no recent attackers according to CatalystParticipants.
 */
package com.ralvizo.cobblecatalyst.phase;

import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class CatalystPhaseCompletions {
    /**
     * 200 ticks, about 10 seconds at 20 ticks per second, of uninterrupted reset before the
     * completions are forgotten.
     */
    private static final long RESET_STABLE_TICKS = 200L;
    private static final Map<UUID, BossCompletionState> COMPLETIONS = new ConcurrentHashMap<>();

    private CatalystPhaseCompletions() {
    }

    public static boolean isComplete(Mob boss, String phaseId) {
        BossCompletionState state = COMPLETIONS.get(boss.getUUID());
        return state != null && state.completedPhaseIds().contains(phaseId);
    }

    public static void markComplete(Mob boss, String phaseId) {
        // The dimension is captured on the first mark only, and tick looks the boss up in that
        // dimension. A value of -1 means the reset timer is not running.
        COMPLETIONS.computeIfAbsent(boss.getUUID(), ignored -> new BossCompletionState(
                boss.level().dimension(),
                new HashSet<>(),
                -1L
        )).completedPhaseIds().add(phaseId);
    }

    public static void clear(UUID bossId) {
        COMPLETIONS.remove(bossId);
    }

    public static void tick(MinecraftServer server) {
        // Drops completion state once the boss is gone or has stayed in a reset state long enough.
        COMPLETIONS.entrySet().removeIf(entry -> {
            UUID bossId = entry.getKey();
            BossCompletionState state = entry.getValue();
            ServerLevel level = server.getLevel(state.dimension());
            if (level == null) {
                return true;
            }

            Entity entity = level.getEntity(bossId);
            if (!(entity instanceof Mob boss) || !boss.isAlive()) {
                return true;
            }

            // While the boss is locked, its state is kept and any running reset timer is
            // cancelled.
            if (CatalystBossLocks.isLocked(boss)) {
                state.resetStableSince(-1L);
                return false;
            }

            boolean looksReset = boss.getTarget() == null
                    && boss.getHealth() >= boss.getMaxHealth() - 0.01F
                    && !CatalystParticipants.hasRecentAttackers(boss);
            if (!looksReset) {
                state.resetStableSince(-1L);
                return false;
            }

            long now = level.getGameTime();
            // The first reset tick only starts the timer. For example, starting at 5000, removal
            // happens on the first tick at or after 5200, and any non-reset tick in between
            // cancels the timer and forces a restart.
            if (state.resetStableSince() < 0L) {
                state.resetStableSince(now);
                return false;
            }

            return now - state.resetStableSince() >= RESET_STABLE_TICKS;
        });
    }

    /**
     * Only resetStableSince changes after construction, though the phase id set is filled in place
     * by markComplete.
     */
    private static final class BossCompletionState {
        private final ResourceKey<Level> dimension;
        private final Set<String> completedPhaseIds;
        private long resetStableSince;

        private BossCompletionState(ResourceKey<Level> dimension, Set<String> completedPhaseIds, long resetStableSince) {
            this.dimension = dimension;
            this.completedPhaseIds = completedPhaseIds;
            this.resetStableSince = resetStableSince;
        }

        private ResourceKey<Level> dimension() {
            return dimension;
        }

        private Set<String> completedPhaseIds() {
            return completedPhaseIds;
        }

        private long resetStableSince() {
            return resetStableSince;
        }

        private void resetStableSince(long resetStableSince) {
            this.resetStableSince = resetStableSince;
        }
    }
}
