/*
 * Game-bus listeners that tie boss phases and trainers to vanilla events. Incoming damage is
 * cancelled for trainers and locked bosses, except damage from /kill. For supported bosses, each
 * hit records combat start and any player who caused it. Damage that would carry health across the
 * phase's configured threshold is then cut, so health lands exactly on that threshold and the boss
 * locks there. Server ticks drive the lock manager and then the phase manager, and entity
 * interactions and logouts are forwarded to the trainer and phase managers.
 */
package com.ralvizo.cobblecatalyst.event;

import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;
import com.ralvizo.cobblecatalyst.command.CatalystAdminCommands;
import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfig;
import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfigLoader;
import com.ralvizo.cobblecatalyst.phase.CatalystBossAnchors;
import com.ralvizo.cobblecatalyst.phase.CatalystParticipants;
import com.ralvizo.cobblecatalyst.phase.CatalystPhaseCompletions;
import com.ralvizo.cobblecatalyst.phase.CatalystPhaseManager;
import com.ralvizo.cobblecatalyst.phase.CatalystTrainerManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class CatalystForgeEvents {
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CatalystAdminCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Generic kill damage passes through untouched, so /kill still removes trainers and locked
        // bosses.
        if (isKillCommandDamage(event.getSource())) {
            return;
        }

        if (CatalystTrainerManager.isTrainerEntity(event.getEntity())) {
            // The hit is dropped entirely; the amount and invulnerability ticks are also zeroed so
            // it grants no hurt cooldown.
            event.setCanceled(true);
            event.setAmount(0.0F);
            event.setInvulnerabilityTicks(0);
            return;
        }

        if (event.getEntity() instanceof Mob boss && CatalystBossLocks.isLocked(boss)) {
            event.setCanceled(true);
            event.setAmount(0.0F);
            event.setInvulnerabilityTicks(0);
        }
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent.Pre event) {
        if (isKillCommandDamage(event.getSource())) {
            return;
        }

        if (!(event.getEntity() instanceof Mob boss) || !CatalystBossLocks.isSupportedBoss(boss)) {
            return;
        }

        // Any damage reaching a supported boss clears its post-win health ceiling and marks combat
        // start, even if the hit is zeroed further down.
        CatalystBossLocks.clearPostWinHealthCeiling(boss);
        CatalystBossAnchors.recordCombatStart(boss);

        // Credit goes to the source's causing entity, so a player's arrow counts, while hits from
        // mobs or the environment add no participant.
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            CatalystParticipants.recordHit(boss, player);
        }

        // A locked boss also takes no damage at this stage.
        if (CatalystBossLocks.isLocked(boss)) {
            event.setNewDamage(0.0F);
            return;
        }

        float healthBeforeDamage = boss.getHealth();
        // The config is keyed by the registry path alone, so entity types from different
        // namespaces that share a path share a config.
        CatalystPhaseConfig phaseConfig = CatalystPhaseConfigLoader.load(
            boss.getServer(),
            BuiltInRegistries.ENTITY_TYPE.getKey(boss.getType()).getPath()
        );
        // Once this boss has completed the phase, damage applies normally with no threshold stop.
        if (CatalystPhaseCompletions.isComplete(boss, phaseConfig.phaseId())) {
            return;
        }

        double thresholdPercent = phaseConfig.thresholdPercent();
        float thresholdHealth = CatalystBossLocks.healthForPercent(boss, thresholdPercent);
        float healthAfterDamage = healthBeforeDamage - event.getNewDamage();

        // Example: with health 60, threshold health 50 and a 25-point hit, health would fall to
        // 35, so the damage becomes 0, health is set to 50 and a lock is attempted. A boss already
        // at 50 or below never triggers this, because health must start above the threshold.
        if (healthBeforeDamage > thresholdHealth && healthAfterDamage <= thresholdHealth) {
            event.setNewDamage(0.0F);
            boss.setHealth(thresholdHealth);
            CatalystBossLocks.tryLockAtThreshold(boss, thresholdPercent, false);
        }
    }

    @SubscribeEvent
    public void onLivingChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob boss) || !CatalystBossLocks.isSupportedBoss(boss)) {
            return;
        }

        if (event.getNewAboutToBeSetTarget() instanceof ServerPlayer) {
            // A boss picking a player as its target counts as combat start, even before any damage
            // is dealt.
            CatalystBossAnchors.recordCombatStart(boss);
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Locks are updated before the phase manager on each tick.
        CatalystBossLocks.tick(event.getServer());
        CatalystPhaseManager.tick(event.getServer());
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        CatalystTrainerManager.onTrainerInteract(event);
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CatalystPhaseManager.onPlayerDisconnected(player);
        }
    }

    private static boolean isKillCommandDamage(DamageSource source) {
        return source.is(DamageTypes.GENERIC_KILL);
    }
}
