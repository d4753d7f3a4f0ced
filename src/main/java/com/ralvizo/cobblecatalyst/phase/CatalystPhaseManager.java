/*
 * Tracks one trainer-objective phase per locked boss, keyed by the boss UUID. Locking a boss
 * snapshots the participants, spawns trainers and support mobs, and stores a PhaseContext that
 * records how many objectives must be won. Battle starts, objective wins and the timeout warning
 * then update that context by building a new record and putting it back in the map. A server tick
 * checks the timeout, warning participants once and forcing a loss at the limit. A disconnect by
 * the battling player also forces a loss. Releasing or removing the boss drops the context and
 * cleans up the spawned entities.
 */
package com.ralvizo.cobblecatalyst.phase;

import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;
import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfig;
import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfigLoader;
import com.ralvizo.cobblecatalyst.network.CatalystNoticePayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CatalystPhaseManager {
      /**
       * Live phase state per boss UUID. Entries are added only in onBossLocked, dropped on release
       * or removal, and replaced whole whenever a PhaseContext changes.
       */
      private static final Map<UUID, PhaseContext> ACTIVE_PHASES = new ConcurrentHashMap<>();
      /**
       * Lifetime sent with each notice payload, in ticks; at the standard 20 ticks per second this
       * is three seconds.
       */
      private static final int NOTICE_BAR_TICKS = 60;
      /**
       * Win and loss sounds are built from resource locations when the class loads, and are played
       * to every participant when a phase ends.
       */
      private static final SoundEvent TRAINER_WIN_SOUND = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("cobblemon", "status.up.actor"));
      private static final SoundEvent TRAINER_LOSS_SOUND = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("cobblemon", "status.down.actor"));

      private CatalystPhaseManager() {
      }

      /**
       * Sets up a phase right after a boss is locked. The arena is looked up at the boss's current
       * position first and falls back to the lock position. The participant snapshot's scaling
       * count picks the trainer count and the support-mob scaling.
       */
      public static void onBossLocked(Mob boss, CatalystBossLocks.LockState state) {
            CatalystPhaseConfig config = CatalystPhaseConfigLoader.load(boss.getServer(), state.entityType().getPath());
            Optional<CatalystArenaSettings.ArenaSettings> arena = CatalystArenaSettings.get((ServerLevel)boss.level(), state.entityType().getPath(), boss.position())
                .or(() -> CatalystArenaSettings.get((ServerLevel)boss.level(), state.entityType().getPath(), state.lockPosition()));
            CatalystParticipants.ParticipantSnapshot snapshot = CatalystParticipants.snapshot(boss, config, arena);
            CatalystPhaseConfig.IntermissionScaling scaling = config.scalingForParticipants(snapshot.scalingCount());
            broadcastMessage(snapshot, config.messages().challengerAppears());
            int requestedObjectiveCount = scaling.trainerCount();
            // Fewer trainers than requested may spawn. The required objective count is therefore
            // taken from the spawned count and raised to at least one, so spawning zero trainers
            // still requires one win.
            int spawnedObjectiveCount = CatalystTrainerManager.spawnTrainersForPhase(boss, state, snapshot, config, requestedObjectiveCount);
            // The context is stored before support mobs start. The start time comes from the
            // boss's level clock and begins the timeout countdown.
            ACTIVE_PHASES.put(boss.getUUID(), new PhaseContext(snapshot, config, config.phaseId(), Math.max(1, spawnedObjectiveCount), 0, new HashSet<>(), new HashSet<>(), boss.level().getGameTime(), false));
            CatalystSupportMobManager.start(boss, state, snapshot, config, scaling.mobScalingPlayers());
      }

      /**
       * Removes the context first, so later ticks stop checking this boss. Completion is recorded
       * only on a win when the config asks for once-per-encounter completion. The loss penalty and
       * result sound need a context, but trainer, support-mob and participant cleanup always run,
       * even when no context was found.
       */
      public static void onBossReleased(Mob boss, CatalystBossLocks.LockState state, boolean win) {
            PhaseContext context = ACTIVE_PHASES.remove(boss.getUUID());
            if (win && context != null && context.config().completion().completeOncePerEncounter()) {
                  CatalystPhaseCompletions.markComplete(boss, context.phaseId());
            }

            if (!win && context != null) {
                  applyLossPenalty(boss, context);
            }

            if (context != null) {
                  playTrainerResultSound(boss, context, win);
            }

            CatalystTrainerManager.spawnPhaseLeaveParticles((ServerLevel)boss.level(), boss.getUUID(), win);
            CatalystTrainerManager.cleanupPhase((ServerLevel)boss.level(), boss.getUUID());
            CatalystSupportMobManager.cleanupPhase((ServerLevel)boss.level(), boss.getUUID());
            CatalystParticipants.clear(boss);
      }

      /**
       * Takes the lock state instead of the mob, because cleanup goes by the stored boss UUID.
       * Unlike a release, this also clears the boss anchors and completion records, and it applies
       * no penalty or sound.
       */
      public static void onBossRemoved(ServerLevel level, CatalystBossLocks.LockState state) {
            ACTIVE_PHASES.remove(state.bossId());
            CatalystTrainerManager.cleanupPhase(level, state.bossId());
            CatalystSupportMobManager.cleanupPhase(level, state.bossId());
            CatalystBossAnchors.clear(state.bossId());
            CatalystPhaseCompletions.clear(state.bossId());
      }

      /**
       * Runs the completion, trainer and support-mob ticks, then checks each phase's timeout. For
       * example, with a warning at 600 and a timeout at 1200, the warning is sent once when
       * elapsed reaches 600, and the loss follows when it reaches 1200.
       */
      public static void tick(MinecraftServer server) {
            CatalystPhaseCompletions.tick(server);
            CatalystTrainerManager.tick(server);
            CatalystSupportMobManager.tick(server);

            // Loops over a copy of the keys so the set is fixed even if a forced release changes
            // the map during the loop.
            for (UUID bossId : new ArrayList<>(ACTIVE_PHASES.keySet())) {
                  PhaseContext context = ACTIVE_PHASES.get(bossId);
                  // The timeout only runs while nobody is battling a trainer.
                  if (context != null && context.activeBattlerIds().isEmpty() && context.config().phaseTimeoutTicks() > 0) {
                        // Elapsed time is read from the overworld clock, while the start time was
                        // taken from the boss's or battler's level.
                        long elapsed = server.overworld().getGameTime() - context.startedAtGameTime();
                        long warningAt = context.config().phaseTimeoutWarningTicks();
                        if (!context.timeoutWarned() && elapsed >= warningAt) {
                              broadcastMessage(context.snapshot(), context.config().messages().timeoutWarning());
                              CatalystTrainerManager.highlightPhaseTrainers(server, bossId);
                              // Only the stored entry gets the flag; the local context stays stale
                              // for the rest of this pass, but it is not read again for the
                              // warning.
                              ACTIVE_PHASES.computeIfPresent(bossId, (ignored, current) -> current.withTimeoutWarned());
                        }

                        if (elapsed >= context.config().phaseTimeoutTicks()) {
                              broadcastMessage(context.snapshot(), context.config().messages().timeoutLoss());
                              releaseAsLoss(server, bossId);
                        }
                  }
            }
      }

      /**
       * Recording a battler makes activeBattlerIds non-empty, which pauses the timeout check in
       * tick. Does nothing when the boss has no active phase.
       */
      public static void markBattleStarted(UUID bossId, UUID battlerId) {
            ACTIVE_PHASES.computeIfPresent(bossId, (ignored, context) -> context.withBattleStarted(battlerId));
      }

      /**
       * Allows the start when no phase is tracked, the player is unknown, the config does not
       * require unique players, or this player has not yet won an objective.
       */
      public static boolean canPlayerStartTrainer(UUID bossId, UUID playerId) {
            PhaseContext context = ACTIVE_PHASES.get(bossId);
            return context == null || playerId == null || !context.config().trainerObjectives().requireUniquePlayers() || !context.completedPlayerIds().contains(playerId);
      }

      /**
       * Returns true only when this win brings the completed count up to the required count. For
       * example, with 3 required, the third accepted win returns true. Returns false with no state
       * change when the phase is missing or a repeat winner is refused.
       */
      public static boolean markTrainerObjectiveWon(UUID bossId, UUID playerId) {
            PhaseContext context = ACTIVE_PHASES.get(bossId);
            if (context == null) {
                  return false;
            } else if (context.config().trainerObjectives().requireUniquePlayers() && playerId != null && context.completedPlayerIds().contains(playerId)) {
                  return false;
            } else {
                  // The timestamp comes from the selected battler's level and is 0 when there is
                  // none. withObjectiveWon keeps the old start time for 0, so the timeout clock is
                  // not reset in that case.
                  PhaseContext updated = context.withObjectiveWon(playerId, context.snapshot().selectedBattler() == null ? 0L : context.snapshot().selectedBattler().level().getGameTime());
                  ACTIVE_PHASES.put(bossId, updated);
                  return updated.completedObjectives() >= updated.requiredObjectives();
            }
      }

      /**
       * Forces a loss if the leaving player is battling a trainer. It also forces one when nobody
       * is battling and the leaving player was the snapshot's selected battler.
       */
      public static void onPlayerDisconnected(ServerPlayer player) {
            UUID playerId = player.getUUID();

            for (Map.Entry<UUID, PhaseContext> entry : new ArrayList<>(ACTIVE_PHASES.entrySet())) {
                  ServerPlayer selectedBattler = entry.getValue().snapshot().selectedBattler();
                  Set<UUID> activeBattlerIds = entry.getValue().activeBattlerIds();
                  if (activeBattlerIds.contains(playerId) || activeBattlerIds.isEmpty() && selectedBattler != null && selectedBattler.getUUID().equals(playerId)) {
                        releaseAsLoss(player.getServer(), entry.getKey());
                  }
            }
      }

      /**
       * Searches every level for the boss by UUID and releases the first locked mob found. If the
       * boss is not loaded or is no longer locked, nothing happens.
       */
      private static void releaseAsLoss(MinecraftServer server, UUID bossId) {
            for (ServerLevel level : server.getAllLevels()) {
                  Entity entity = level.getEntity(bossId);
                  if (entity instanceof Mob boss && CatalystBossLocks.isLocked(boss)) {
                        CatalystBossLocks.releaseLoss(boss);
                        return;
                  }
            }
      }

      /**
       * Lowers health by the configured damage but never below minHealth. For example, health 8,
       * damage 6 and minHealth 4 give max(4, 2) = 4. A player already below minHealth, such as
       * health 3 with minHealth 4, is set to 4. That is not a drop, so no hurt feedback plays.
       */
      private static void applyLossPenalty(Mob boss, PhaseContext context) {
            CatalystPhaseConfig.LossPenaltyData penalty = context.config().lossPenalty();
            if (penalty.enabled() && !(penalty.damage() <= 0.0F) && boss.getServer() != null) {
                  for (ServerPlayer player : participantPlayers(boss, context.snapshot())) {
                        // Dead players and spectators are skipped, so they get no penalty.
                        if (player.isAlive() && !player.isSpectator()) {
                              float healthBeforePenalty = player.getHealth();
                              float healthAfterPenalty = Math.max(penalty.minHealth(), healthBeforePenalty - penalty.damage());
                              player.setHealth(healthAfterPenalty);
                              if (healthAfterPenalty < healthBeforePenalty) {
                                    playLossPenaltyFeedback(player);
                              }
                        }
                  }
            }
      }

      private static void playLossPenaltyFeedback(ServerPlayer player) {
            ServerLevel level = player.serverLevel();
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0F, 0.85F);
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, player.getX(), player.getY() + 1.0, player.getZ(), 8, 0.35, 0.35, 0.35, 0.08);
      }

      private static void playTrainerResultSound(Mob boss, PhaseContext context, boolean win) {
            SoundEvent sound = win ? TRAINER_WIN_SOUND : TRAINER_LOSS_SOUND;

            for (ServerPlayer player : participantPlayers(boss, context.snapshot())) {
                  player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
      }

      /**
       * Sends the message only to arena players and to recent attackers that are also arena
       * players, because this overload has no server to look up other players.
       */
      private static void broadcastMessage(CatalystParticipants.ParticipantSnapshot snapshot, String message) {
            for (ServerPlayer player : participantPlayers(snapshot)) {
                  showNoticeBar(player, message);
            }
      }

      private static void showNoticeBar(ServerPlayer player, String message) {
            PacketDistributor.sendToPlayer(player, new CatalystNoticePayload(message, NOTICE_BAR_TICKS));
      }

      /**
       * Merges arena players with recent attackers who are online anywhere on the server. A
       * LinkedHashMap keyed by UUID removes duplicates and keeps arena players first, in snapshot
       * order.
       */
      private static Iterable<ServerPlayer> participantPlayers(Mob boss, CatalystParticipants.ParticipantSnapshot snapshot) {
            Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

            for (ServerPlayer player : snapshot.arenaPlayers()) {
                  players.put(player.getUUID(), player);
            }

            // With no server, attacker UUIDs cannot be resolved, so only arena players are
            // returned.
            if (boss.getServer() == null) {
                  return players.values();
            } else {
                  for (CatalystParticipants.PlayerRef attacker : snapshot.recentAttackers()) {
                        ServerPlayer player = boss.getServer().getPlayerList().getPlayer(attacker.playerId());
                        if (player != null) {
                              players.put(player.getUUID(), player);
                        }
                  }

                  return players.values();
            }
      }

      // Without a server, recent attackers are only resolved against players already in the arena.
      private static Iterable<ServerPlayer> participantPlayers(CatalystParticipants.ParticipantSnapshot snapshot) {
            Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

            for (ServerPlayer player : snapshot.arenaPlayers()) {
                  players.put(player.getUUID(), player);
            }

            for (CatalystParticipants.PlayerRef attacker : snapshot.recentAttackers()) {
                  for (ServerPlayer player : snapshot.arenaPlayers()) {
                        if (player.getUUID().equals(attacker.playerId())) {
                              players.put(player.getUUID(), player);
                        }
                  }
            }

            return players.values();
      }

      /**
       * Immutable snapshot of one phase. Each with method copies the set it changes and returns a
       * new record, which the caller must put back into ACTIVE_PHASES for the change to take
       * effect.
       */
      private record PhaseContext(
          CatalystParticipants.ParticipantSnapshot snapshot,
          CatalystPhaseConfig config,
          String phaseId,
          int requiredObjectives,
          int completedObjectives,
          Set<UUID> completedPlayerIds,
          Set<UUID> activeBattlerIds,
          long startedAtGameTime,
          boolean timeoutWarned
      ) {
            /**
             * A null battler leaves the set as it is, so the timeout is not paused.
             */
            private PhaseContext withBattleStarted(UUID activeBattlerId) {
                  Set<UUID> updatedActiveBattlers = new HashSet<>(this.activeBattlerIds);
                  if (activeBattlerId != null) {
                        updatedActiveBattlers.add(activeBattlerId);
                  }

                  return new PhaseContext(this.snapshot, this.config, this.phaseId, this.requiredObjectives, this.completedObjectives, this.completedPlayerIds, updatedActiveBattlers, this.startedAtGameTime, this.timeoutWarned);
            }

            /**
             * Changes only the flag, so tick sends the warning once per timeout cycle.
             */
            private PhaseContext withTimeoutWarned() {
                  return new PhaseContext(this.snapshot, this.config, this.phaseId, this.requiredObjectives, this.completedObjectives, this.completedPlayerIds, this.activeBattlerIds, this.startedAtGameTime, true);
            }

            // A won objective restarts the timeout clock and clears the warning.
            private PhaseContext withObjectiveWon(UUID playerId, long now) {
                  Set<UUID> updatedPlayerIds = new HashSet<>(this.completedPlayerIds);
                  if (playerId != null) {
                        updatedPlayerIds.add(playerId);
                  }

                  Set<UUID> updatedActiveBattlers = new HashSet<>(this.activeBattlerIds);
                  // A win ends that player's battle. Once no battlers remain, the timeout check
                  // resumes from the new start time.
                  updatedActiveBattlers.remove(playerId);
                  return new PhaseContext(this.snapshot, this.config, this.phaseId, this.requiredObjectives, this.completedObjectives + 1, updatedPlayerIds, updatedActiveBattlers, now <= 0L ? this.startedAtGameTime : now, false);
            }
      }
}
