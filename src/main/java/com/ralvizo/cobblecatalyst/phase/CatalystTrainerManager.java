/*
 * Spawns, tracks and removes the NPC trainers that guard a locked Catalyst boss during a phase,
 * and turns the result of a battle against them into a win or a loss for the boss lock.
 * spawnTrainersForPhase places one tagged, immobile entity per objective, registers each with the
 * RCT trainer registry under an id built from the boss UUID and objective index, and records it in
 * two shared static maps. Player interaction opens dialogue, startBattle starts an RCT single
 * battle, and the BATTLE_ENDED listener routes the outcome to CatalystBossLocks and
 * CatalystPhaseManager. When the maps or the registry lose an entry, lookups rebuild it from the
 * entity's tags. initRct must run first, because the other RCT calls look the instance up by name
 * and give up when it is absent.
 */
package com.ralvizo.cobblecatalyst.phase;

import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import com.gitlab.srcmc.rctapi.api.events.Events;
import com.gitlab.srcmc.rctapi.api.models.TrainerModel;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerRegistry;
import com.ralvizo.cobblecatalyst.CobbleCatalyst;
import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;
import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfig;
import com.ralvizo.cobblecatalyst.entity.CatalystTrainerEntity;
import com.ralvizo.cobblecatalyst.registry.CatalystEntityTypes;
import com.ralvizo.cobblecatalyst.trainer.CatalystTrainerDataLoader;
import com.ralvizo.cobblecatalyst.trainer.CatalystTrainerDialogue;
import com.ralvizo.cobblecatalyst.trainer.CatalystTrainerFactory;
import com.ralvizo.cobblecatalyst.trainer.CatalystTrainerLevelResolver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.joml.Vector3f;

public final class CatalystTrainerManager {
    /**
     * Marks every entity spawned here, and onTrainerInteract and isTrainerEntity recognise
     * trainers only by this tag. It also begins with TRAINER_ID_PREFIX, so findTrainerId has to
     * exclude it explicitly.
     */
    public static final String TRAINER_ENTITY_TAG = "cobblecatalyst_phase_trainer";

    /**
     * Trainer ids are this prefix, the boss UUID, an underscore and the zero-based objective
     * index, e.g. cobblecatalyst_phase_<uuid>_1 for the second objective.
     * parseBossUuidFromTrainerId depends on this exact layout.
     */
    private static final String TRAINER_ID_PREFIX = "cobblecatalyst_phase_";
    /**
     * The boss and phase tags carry the boss type path and the objective phase id, so
     * stateForTrainerEntity can rebuild a trainer's state from the entity alone.
     */
    private static final String BOSS_ID_TAG_PREFIX = "cobblecatalyst_boss_";
    private static final String PHASE_ID_TAG_PREFIX = "cobblecatalyst_phaseid_";
    /**
     * Phase id assumed when a trainer entity carries no phase tag during state recovery.
     */
    private static final String DEFAULT_PHASE_ID = "phase_1";
    /**
     * Maps boss UUID to an inner map of trainer id to state. Each inner map holds the live
     * objective trainers of one boss's current phase. spawnTrainersForPhase replaces it,
     * cleanupPhase removes it, and releaseBossFromBattle removes single entries.
     */
    private static final Map<UUID, Map<String, PhaseTrainerState>> PHASES_BY_BOSS = new ConcurrentHashMap<>();
    /**
     * Reverse index from trainer id to boss UUID, kept in step with PHASES_BY_BOSS so
     * stateForTrainerId can skip parsing the id.
     */
    private static final Map<String, UUID> BOSS_BY_TRAINER_ID = new ConcurrentHashMap<>();
    /**
     * Dust colours are RGB in 0..1 with a size scale: white and two greys for the smoke puff, and
     * green or red accents for a won or lost leave.
     */
    private static final DustParticleOptions WHITE_DUST = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.0F);
    private static final DustParticleOptions LIGHT_GRAY_DUST = new DustParticleOptions(new Vector3f(0.78F, 0.78F, 0.78F), 1.0F);
    private static final DustParticleOptions GRAY_DUST = new DustParticleOptions(new Vector3f(0.48F, 0.48F, 0.48F), 1.0F);
    private static final DustParticleOptions WIN_DUST = new DustParticleOptions(new Vector3f(0.25F, 1.0F, 0.25F), 1.05F);
    private static final DustParticleOptions LOSS_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.12F, 0.08F), 1.05F);

    /**
     * Set only after a successful registration, so a call made while the API instance is missing
     * can be repeated later.
     */
    private static boolean rctListenersRegistered = false;

    private CatalystTrainerManager() {}

    /**
     * Creates the named RCT API instance that every other method here fetches with
     * RCTApi.getInstance; it has to run before registerRctListeners.
     */
    public static void initRct() {
        RCTApi.initInstance("cobblecatalyst");
        CobbleCatalyst.LOGGER.info("CobbleCatalyst RCT API instance initialized.");
    }

    public static void registerRctListeners() {
        if (rctListenersRegistered) {
            return;
        }

        RCTApi api = RCTApi.getInstance("cobblecatalyst");
        if (api == null) {
            CobbleCatalyst.LOGGER.warn("Could not register Catalyst RCT listeners because the API instance is missing.");
            return;
        }

        // Every ended battle on this RCT instance reaches handleBattleEnded, which leaves battles
        // without a tracked Catalyst trainer unchanged.
        api.getEventContext().register(Events.BATTLE_ENDED, event -> handleBattleEnded(event.getValue()));
        rctListenersRegistered = true;
    }

    /**
     * Replaces any trainers the boss already has with one per objective and returns how many were
     * spawned and tracked. At least one objective is attempted even when objectiveCount is zero or
     * negative. The result is lower than the count when an objective finds no placement or its
     * entity cannot be created or added, but a trainer whose RCT registration failed still counts.
     * Returns 0 when not on a server level.
     */
    public static int spawnTrainersForPhase(
            Mob boss,
            CatalystBossLocks.LockState state,
            CatalystParticipants.ParticipantSnapshot snapshot,
            CatalystPhaseConfig config,
            int objectiveCount
    ) {
        if (!(boss.level() instanceof ServerLevel level)) {
            return 0;
        }

        // Discarding the previous phase first frees its trainer ids, which are reused because they
        // depend only on the boss UUID and objective index.
        cleanupPhase(level, boss.getUUID());
        String bossId = state.entityType().getPath();
        // Auto level derived from the participants, handed to the trainer factory as an Optional;
        // it may be empty.
        OptionalInt autoLevel = CatalystTrainerLevelResolver.resolve(level.getServer(), snapshot);
        // Shared across the loop: objectiveStates collects each spawned trainer, and
        // occupiedTrainerPositions makes later objectives keep clear of earlier ones.
        Map<String, PhaseTrainerState> objectiveStates = new ConcurrentHashMap<>();
        List<Vec3> occupiedTrainerPositions = new ArrayList<>();
        // One random variant for objective 0; variantForObjective alternates from it, so any two
        // consecutive objectives get one of each.
        CatalystTrainerEntity.Variant firstVariant = level.random.nextBoolean()
                ? CatalystTrainerEntity.Variant.MALE
                : CatalystTrainerEntity.Variant.FEMALE;

        for (int objectiveIndex = 0; objectiveIndex < Math.max(1, objectiveCount); objectiveIndex++) {
            CatalystTrainerEntity.Variant operativeVariant = variantForObjective(firstVariant, objectiveIndex);
            // Objective ids append a one-based suffix, so phase id phase_2 gives phase_2_1,
            // phase_2_2 and so on. Data is looked up for that id first and then for the plain
            // phase id. With neither, the trainer spawns without data and without RCT
            // registration.
            String objectivePhaseId = config.phaseId() + "_" + (objectiveIndex + 1);
            CatalystTrainerDataLoader.TrainerData trainerData = CatalystTrainerDataLoader.load(level.getServer(), bossId, objectivePhaseId)
                    .or(() -> CatalystTrainerDataLoader.load(level.getServer(), bossId, config.phaseId()))
                    .orElse(null);
            spawnTrainerObjective(level, boss, state, snapshot, bossId, objectivePhaseId, objectiveIndex, operativeVariant, trainerData, autoLevel, objectiveStates, occupiedTrainerPositions);
        }

        // The map is stored only when at least one trainer spawned; cleanupPhase has already
        // removed the old entry, so a phase with no trainers leaves none.
        if (!objectiveStates.isEmpty()) {
            PHASES_BY_BOSS.put(boss.getUUID(), objectiveStates);
        }
        return objectiveStates.size();
    }

    /**
     * Even indexes keep the first variant and odd ones get the other: starting with FEMALE,
     * indexes 0, 1 and 2 give FEMALE, MALE and FEMALE.
     */
    private static CatalystTrainerEntity.Variant variantForObjective(CatalystTrainerEntity.Variant firstVariant, int objectiveIndex) {
        if (objectiveIndex % 2 == 0) {
            return firstVariant;
        }
        return firstVariant == CatalystTrainerEntity.Variant.MALE
                ? CatalystTrainerEntity.Variant.FEMALE
                : CatalystTrainerEntity.Variant.MALE;
    }

    /**
     * Wraps the loaded data so the trainer keeps its team and level scaling but takes the
     * variant's agent name and random operative lines.
     */
    private static CatalystTrainerDataLoader.TrainerData operativeData(
            CatalystTrainerDataLoader.TrainerData trainerData,
            CatalystTrainerEntity.Variant variant
    ) {
        return new OperativeTrainerData(trainerData, variant);
    }

    private static String operativeName(CatalystTrainerEntity.Variant variant) {
        // The name depends only on the variant, and it replaces any display name in the loaded
        // data.
        return variant == CatalystTrainerEntity.Variant.FEMALE ? "Agent Luna" : "Agent Leo";
    }

    private static List<String> operativeLines(CatalystTrainerEntity.Variant variant) {
        List<String> pool = List.of(
                "Step away from the catalyst. Agent orders.",
                "That boss belongs to our operation now.",
                "Hand over the win, or we reset the whole fight.",
                "You brought a team. Cute. We brought leverage.",
                "The catalyst contract says you have to beat us first.",
                "Try not to look surprised when the boss gets back up."
        );
        // Pick two distinct lines from the pool.
        int first = ThreadLocalRandom.current().nextInt(pool.size());
        // Drawing the second index from one fewer slot and shifting it past the first keeps the
        // pair distinct without retrying. With first 2, a draw of 2 becomes 3 and a draw of 1
        // stays 1, so each of the other five lines is equally likely.
        int second = ThreadLocalRandom.current().nextInt(pool.size() - 1);
        if (second >= first) {
            second++;
        }
        return List.of(pool.get(first), pool.get(second));
    }

    /**
     * Places, configures and tracks one objective trainer. State is recorded once the entity is in
     * the world and before RCT registration. A trainer whose registration fails is therefore still
     * visible and tracked, and startBattle can register it later through recoverRctTrainer.
     */
    private static void spawnTrainerObjective(
            ServerLevel level,
            Mob boss,
            CatalystBossLocks.LockState state,
            CatalystParticipants.ParticipantSnapshot snapshot,
            String bossId,
            String phaseId,
            int objectiveIndex,
            CatalystTrainerEntity.Variant operativeVariant,
            CatalystTrainerDataLoader.TrainerData trainerData,
            OptionalInt autoLevel,
            Map<String, PhaseTrainerState> objectiveStates,
            List<Vec3> occupiedTrainerPositions
    ) {
        // For example, the third objective of a boss gets cobblecatalyst_phase_<boss uuid>_2.
        String trainerId = TRAINER_ID_PREFIX + boss.getUUID() + "_" + objectiveIndex;
        Optional<SpawnPlacement> placement = findTrainerPlacement(level, boss, bossId, state.lockPosition(), snapshot.selectedBattler(), objectiveIndex, occupiedTrainerPositions);
        if (placement.isEmpty()) {
            CobbleCatalyst.LOGGER.warn("Could not find a safe Catalyst trainer spawn near boss {}.", boss.getUUID());
            // Clears any RCT registration left under this id, so no registry entry outlives a
            // trainer that was never spawned.
            unregisterTrainer(trainerId);
            return;
        }

        CatalystTrainerEntity entity = CatalystEntityTypes.CATALYST_TRAINER.get().create(level);
        if (entity == null) {
            CobbleCatalyst.LOGGER.warn("Could not create Catalyst trainer entity.");
            return;
        }

        // Null data means no RCT trainer is registered below, and the entity shows only the
        // variant's name.
        CatalystTrainerDataLoader.TrainerData operativeTrainerData = trainerData == null ? null : operativeData(trainerData, operativeVariant);
        SpawnPlacement spawn = placement.get();
        entity.setPos(spawn.position().x(), spawn.position().y(), spawn.position().z());
        entity.setYRot(spawn.yaw());
        entity.setYHeadRot(spawn.yaw());
        entity.setYBodyRot(spawn.yaw());
        entity.setVariant(operativeVariant);
        entity.setCustomName(Component.literal(
                operativeTrainerData == null ? operativeName(operativeVariant) : operativeTrainerData.displayName()
        ));
        entity.setCustomNameVisible(true);
        // No AI and invulnerability keep the trainer where it was placed and alive until cleanup
        // discards it, and persistence keeps it from despawning.
        entity.setNoAi(true);
        entity.setNoGravity(false);
        entity.setSilent(true);
        entity.setPersistenceRequired();
        entity.setInvulnerable(true);
        // The four tags are the marker, the full trainer id, the boss type path and the objective
        // phase id; stateForTrainerEntity reads them back when state is lost.
        entity.addTag(TRAINER_ENTITY_TAG);
        entity.addTag(trainerId);
        entity.addTag(BOSS_ID_TAG_PREFIX + bossId);
        entity.addTag(PHASE_ID_TAG_PREFIX + phaseId);

        // If the world rejects the entity nothing is tracked, and the objective is missing from
        // the returned count.
        if (!level.addFreshEntity(entity)) {
            CobbleCatalyst.LOGGER.warn("Failed to add Catalyst trainer entity {} to the world.", trainerId);
            return;
        }

        PhaseTrainerState trainerState = new PhaseTrainerState(
                boss.getUUID(),
                level.dimension(),
                trainerId,
                entity.getUUID(),
                bossId,
                phaseId,
                objectiveIndex,
                operativeTrainerData
        );
        objectiveStates.put(trainerId, trainerState);
        // Recording the position makes later objectives of this phase keep at least three blocks
        // away horizontally.
        occupiedTrainerPositions.add(spawn.position());
        BOSS_BY_TRAINER_ID.put(trainerId, boss.getUUID());
        spawnTrainerArrivalParticles(level, entity);

        TrainerNPC trainer = operativeTrainerData == null ? null : registerTrainer(level, trainerId, operativeTrainerData, autoLevel);
        if (trainer == null) {
            CobbleCatalyst.LOGGER.warn("Spawned visible Catalyst trainer {}, but RCT registration failed.", trainerId);
            return;
        }

        // Linking the entity lets RCT battle against it, and lets stateForTrainer map a finished
        // battle back to this state through the entity's tags.
        trainer.setEntity(entity);
        CobbleCatalyst.LOGGER.info("Spawned Catalyst trainer {} for boss {}.", trainerId, boss.getUUID());
    }

    /**
     * Only the name and the dialogue lines differ from the wrapped data; team, builds, battle
     * text, cancel text and level scaling come from the delegate unchanged.
     */
    private static final class OperativeTrainerData extends CatalystTrainerDataLoader.TrainerData {
        private final CatalystTrainerDataLoader.TrainerData delegate;
        private final CatalystTrainerEntity.Variant variant;

        private OperativeTrainerData(CatalystTrainerDataLoader.TrainerData delegate, CatalystTrainerEntity.Variant variant) {
            this.delegate = delegate;
            this.variant = variant;
        }

        @Override
        public String displayName() {
            return operativeName(variant);
        }

        @Override
        public List<CatalystTrainerDataLoader.PokemonData> pokemon() {
            return delegate.pokemon();
        }

        @Override
        public List<CatalystTrainerDataLoader.BuildData> builds() {
            return delegate.builds();
        }

        /**
         * A new wrapper is built on each call, and its lines() draws a new random pair on each
         * call, so two reads of the dialogue can show different lines.
         */
        @Override
        public CatalystTrainerDataLoader.DialogueData dialogue() {
            return new OperativeDialogueData(delegate.dialogue(), variant);
        }

        @Override
        public CatalystTrainerDataLoader.LevelScalingData levelScaling() {
            return delegate.levelScaling();
        }
    }

    private static final class OperativeDialogueData extends CatalystTrainerDataLoader.DialogueData {
        private final CatalystTrainerDataLoader.DialogueData delegate;
        private final CatalystTrainerEntity.Variant variant;

        private OperativeDialogueData(CatalystTrainerDataLoader.DialogueData delegate, CatalystTrainerEntity.Variant variant) {
            this.delegate = delegate;
            this.variant = variant;
        }

        @Override
        public List<String> lines() {
            return operativeLines(variant);
        }

        @Override
        public String battleText() {
            return delegate.battleText();
        }

        @Override
        public String cancelText() {
            return delegate.cancelText();
        }
    }

    /**
     * Removes the boss's entry first. Then, for each trainer, it drops the reverse index entry and
     * the RCT registration and discards the entity. A boss with no entry is a no-op. Each
     * trainer's own dimension is tried before fallbackLevel.
     */
    public static void cleanupPhase(ServerLevel fallbackLevel, UUID bossId) {
        Map<String, PhaseTrainerState> states = PHASES_BY_BOSS.remove(bossId);
        if (states == null || states.isEmpty()) {
            return;
        }

        for (PhaseTrainerState state : states.values()) {
            cleanupTrainer(fallbackLevel, state);
        }
    }

    /**
     * Only reads the tracked states, so it must run before cleanupPhase removes them. Trainers
     * whose entity is not loaded get no particles.
     */
    public static void spawnPhaseLeaveParticles(ServerLevel fallbackLevel, UUID bossId, boolean win) {
        Map<String, PhaseTrainerState> states = PHASES_BY_BOSS.get(bossId);
        if (states == null || states.isEmpty()) {
            return;
        }

        for (PhaseTrainerState state : states.values()) {
            ServerLevel level = fallbackLevel.getServer().getLevel(state.dimension());
            if (level == null) {
                level = fallbackLevel;
            }

            Entity trainer = level.getEntity(state.trainerEntityId());
            if (trainer instanceof LivingEntity livingTrainer) {
                spawnTrainerLeaveParticles(level, livingTrainer.position(), win);
            }
        }
    }

    /**
     * Sets the glowing flag on each loaded, living trainer of the boss. Trainers in a dimension
     * the server cannot find are skipped instead of being looked up in another level.
     */
    public static void highlightPhaseTrainers(MinecraftServer server, UUID bossId) {
        Map<String, PhaseTrainerState> states = PHASES_BY_BOSS.get(bossId);
        if (states == null || states.isEmpty()) {
            return;
        }

        for (PhaseTrainerState state : states.values()) {
            ServerLevel level = server.getLevel(state.dimension());
            if (level == null) {
                continue;
            }

            Entity trainer = level.getEntity(state.trainerEntityId());
            if (trainer instanceof LivingEntity livingTrainer && livingTrainer.isAlive()) {
                livingTrainer.setGlowingTag(true);
            }
        }
    }

    /**
     * The index entry and RCT registration are removed even when the entity cannot be found, so
     * nothing stays registered under the id.
     */
    private static void cleanupTrainer(ServerLevel fallbackLevel, PhaseTrainerState state) {
        BOSS_BY_TRAINER_ID.remove(state.trainerId());
        unregisterTrainer(state.trainerId());

        ServerLevel level = fallbackLevel.getServer().getLevel(state.dimension());
        if (level == null) {
            level = fallbackLevel;
        }
        if (level == null) {
            return;
        }

        Entity trainer = level.getEntity(state.trainerEntityId());
        if (trainer != null) {
            trainer.discard();
        }
    }

    /**
     * Runs over copies of both map levels, so entries can be added or removed while it runs.
     * Bosses that are not loaded as a Mob or are no longer locked are skipped, so a trainer that
     * vanishes after its boss is released changes nothing.
     */
    public static void tick(MinecraftServer server) {
        for (Map<String, PhaseTrainerState> states : new ArrayList<>(PHASES_BY_BOSS.values())) {
            for (PhaseTrainerState state : new ArrayList<>(states.values())) {
                ServerLevel level = server.getLevel(state.dimension());
                if (level == null) {
                    continue;
                }

                Entity bossEntity = level.getEntity(state.bossId());
                if (!(bossEntity instanceof Mob boss) || !CatalystBossLocks.isLocked(boss)) {
                    continue;
                }

                // A locked boss whose trainer is gone counts as a loss.
                Entity trainer = level.getEntity(state.trainerEntityId());
                if (!(trainer instanceof LivingEntity livingTrainer) || !livingTrainer.isAlive()) {
                    CatalystBossLocks.releaseLoss(boss);
                }
            }
        }
    }

    public static void onTrainerInteract(PlayerInteractEvent.EntityInteract event) {
        // The event fires once per hand, so keeping only the main hand handles each click once.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getTarget() instanceof LivingEntity target) || !target.getTags().contains(TRAINER_ENTITY_TAG)) {
            return;
        }

        // The event is cancelled with SUCCESS before any checks, so even a trainer with broken
        // state never gets the default entity interaction.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        String trainerId = findTrainerId(target).orElse(null);
        // stateForTrainerEntity may rebuild and register the state from tags when the maps lack
        // it.
        PhaseTrainerState state = trainerId == null ? null : stateForTrainerEntity(target);
        if (trainerId == null) {
            player.sendSystemMessage(Component.literal("[CobbleCatalyst] Catalyst trainer is missing its trainer id tag."));
            return;
        }
        if (state == null) {
            player.sendSystemMessage(Component.literal("[CobbleCatalyst] Catalyst trainer phase state is missing."));
            player.sendSystemMessage(Component.literal("[CobbleCatalyst] Trainer tags: " + String.join(", ",
                    target.getTags().stream().sorted().toList())));
            return;
        }
        if (state.trainerData() == null) {
            player.sendSystemMessage(Component.literal("[CobbleCatalyst] Catalyst trainer data is missing."));
            return;
        }

        CatalystTrainerDialogue.open(player, trainerId, state.trainerData());
    }

    public static boolean isTrainerEntity(Entity entity) {
        return entity instanceof LivingEntity livingEntity && livingEntity.getTags().contains(TRAINER_ENTITY_TAG);
    }

    /**
     * Builds the RCT trainer model and registers it as an NPC under trainerId, replacing any
     * earlier entry with that id. Returns null when the API instance is missing, the factory
     * yields no model, or RCT throws a RuntimeException; callers treat null as a failed
     * registration.
     */
    private static TrainerNPC registerTrainer(
            ServerLevel level,
            String trainerId,
            CatalystTrainerDataLoader.TrainerData trainerData,
            OptionalInt autoLevel
    ) {
        try {
            RCTApi api = RCTApi.getInstance("cobblecatalyst");
            if (api == null) {
                CobbleCatalyst.LOGGER.error("RCT API instance not found for Catalyst trainer registration.");
                return null;
            }

            TrainerModel trainerModel = CatalystTrainerFactory.create(
                    trainerData,
                    autoLevel.isPresent() ? Optional.of(autoLevel.getAsInt()) : Optional.empty()
            ).orElse(null);
            if (trainerModel == null) {
                return null;
            }

            TrainerRegistry registry = api.getTrainerRegistry();
            // The registry is initialised with the server before each registration.
            registry.init(level.getServer());
            registry.unregisterById(trainerId);
            return registry.registerNPC(trainerId, trainerModel);
        } catch (RuntimeException exception) {
            CobbleCatalyst.LOGGER.error("Failed to register Catalyst RCT trainer {}.", trainerId, exception);
            return null;
        }
    }

    private static void unregisterTrainer(String trainerId) {
        RCTApi api = RCTApi.getInstance("cobblecatalyst");
        if (api != null) {
            api.getTrainerRegistry().unregisterById(trainerId);
        }
    }

    /**
     * Starts a single battle between the player and the trainer and returns whether RCT accepted
     * it. The permission check runs only when a boss UUID can be parsed from the id. A missing
     * registry entry is rebuilt from tracked state. Every failure path tells the player why.
     */
    public static boolean startBattle(ServerPlayer player, String trainerId) {
        RCTApi api = RCTApi.getInstance("cobblecatalyst");
        if (api == null) {
            player.sendSystemMessage(Component.literal("[CobbleCatalyst] RCT API is not available for this trainer."));
            return false;
        }

        Optional<UUID> bossId = parseBossUuidFromTrainerId(trainerId);
        if (bossId.isPresent() && !CatalystPhaseManager.canPlayerStartTrainer(bossId.get(), player.getUUID())) {
            player.sendSystemMessage(Component.literal("[CobbleCatalyst] Another player must answer this catalyst."));
            return false;
        }

        TrainerRegistry registry = api.getTrainerRegistry();
        TrainerNPC trainerNpc = registry.getById(trainerId, TrainerNPC.class);
        if (trainerNpc == null) {
            trainerNpc = recoverRctTrainer(player, trainerId);
            if (trainerNpc == null) {
                player.sendSystemMessage(Component.literal("[CobbleCatalyst] RCT cannot find trainer " + trainerId + "."));
                return false;
            }
        }
        // A registry entry without a linked entity cannot battle, and it is reported instead of
        // repaired.
        if (trainerNpc.getEntity() == null) {
            player.sendSystemMessage(Component.literal("[CobbleCatalyst] RCT trainer exists, but has no linked entity."));
            return false;
        }

        // Each player has an id derived from their UUID, re-registered before every start, so a
        // stale entry for that player is replaced without touching others.
        String playerTrainerId = "cobblecatalyst_player_" + player.getUUID();
        try {
            registry.unregisterById(playerTrainerId);
            TrainerPlayer trainerPlayer = registry.registerPlayer(playerTrainerId, player);
            boolean started = api.getBattleManager().startSingle(trainerPlayer, trainerNpc);
            if (started) {
                // Only after RCT accepts the battle does the trainer track the player and the
                // phase manager record the start.
                if (trainerNpc.getEntity() instanceof CatalystTrainerEntity catalystTrainer) {
                    catalystTrainer.setTrackedPlayer(player.getUUID());
                }
                bossId.ifPresent(id -> CatalystPhaseManager.markBattleStarted(id, player.getUUID()));
            } else {
                player.sendSystemMessage(Component.literal("[CobbleCatalyst] RCT rejected battle start for " + trainerId + "."));
            }
            return started;
        } catch (RuntimeException exception) {
            CobbleCatalyst.LOGGER.error("Failed to start Catalyst trainer battle for {}.", trainerId, exception);
            player.sendSystemMessage(Component.literal("[CobbleCatalyst] Battle start failed: " + exception.getClass().getSimpleName()));
            return false;
        }
    }

    /**
     * Re-registers a tracked trainer that RCT no longer knows, using its stored data and no auto
     * level. Returns null when there is no state or data, the entity is not loaded, or
     * registration fails.
     */
    private static TrainerNPC recoverRctTrainer(ServerPlayer player, String trainerId) {
        PhaseTrainerState state = stateForTrainerId(trainerId);
        if (state == null || state.trainerData() == null) {
            return null;
        }

        // The trainer's own dimension is preferred, and the player's level is used when that
        // dimension is not found.
        ServerLevel level = player.getServer().getLevel(state.dimension());
        if (level == null) {
            level = player.serverLevel();
        }
        Entity entity = level.getEntity(state.trainerEntityId());
        if (!(entity instanceof LivingEntity trainerEntity)) {
            return null;
        }

        TrainerNPC trainerNpc = registerTrainer(level, trainerId, state.trainerData(), OptionalInt.empty());
        if (trainerNpc == null) {
            return null;
        }
        trainerNpc.setEntity(trainerEntity);
        CobbleCatalyst.LOGGER.info("Recovered missing RCT trainer registration for {}.", trainerId);
        return trainerNpc;
    }

    /**
     * Decides the Catalyst outcome of an ended battle. Losers and winners are each scanned for an
     * NPC with tracked state and for a player; if several match, the last one read is kept. A
     * tracked NPC losing to a player is checked first and counts as a win for that player. A
     * tracked NPC beating a player counts as a loss. Any other battle, including one whose NPC has
     * no state, leaves everything unchanged.
     */
    private static void handleBattleEnded(BattleState battleState) {
        PhaseTrainerState lostTrainerState = null;
        PhaseTrainerState wonTrainerState = null;
        ServerPlayer playerWinner = null;
        ServerPlayer playerLoser = null;

        for (Trainer loser : battleState.getLosers()) {
            if (loser instanceof TrainerNPC trainerNpc) {
                lostTrainerState = stateForTrainer(trainerNpc);
            } else if (loser instanceof TrainerPlayer trainerPlayer) {
                playerLoser = trainerPlayer.getPlayer();
            }
        }

        for (Trainer winner : battleState.getWinners()) {
            if (winner instanceof TrainerNPC trainerNpc) {
                wonTrainerState = stateForTrainer(trainerNpc);
            } else if (winner instanceof TrainerPlayer trainerPlayer) {
                playerWinner = trainerPlayer.getPlayer();
            }
        }

        if (lostTrainerState != null && playerWinner != null) {
            releaseBossFromBattle(playerWinner.serverLevel(), lostTrainerState, true, playerWinner.getUUID());
        } else if (wonTrainerState != null && playerLoser != null) {
            releaseBossFromBattle(playerLoser.serverLevel(), wonTrainerState, false, playerLoser.getUUID());
        }
    }

    /**
     * Null when the NPC has no linked entity; otherwise the entity's tags decide, which may
     * rebuild lost state.
     */
    private static PhaseTrainerState stateForTrainer(TrainerNPC trainerNpc) {
        LivingEntity entity = trainerNpc.getEntity();
        if (entity == null) {
            return null;
        }

        return stateForTrainerEntity(entity);
    }

    /**
     * Takes the fast path through the reverse index; when the id is not indexed, the boss UUID is
     * parsed back out of the id. Either way the result is null unless the boss's map still holds
     * that id.
     */
    private static PhaseTrainerState stateForTrainerId(String trainerId) {
        UUID bossId = BOSS_BY_TRAINER_ID.get(trainerId);
        if (bossId != null) {
            Map<String, PhaseTrainerState> states = PHASES_BY_BOSS.get(bossId);
            return states == null ? null : states.get(trainerId);
        }

        Optional<UUID> parsedBossId = parseBossUuidFromTrainerId(trainerId);
        if (parsedBossId.isEmpty()) {
            return null;
        }
        Map<String, PhaseTrainerState> states = PHASES_BY_BOSS.get(parsedBossId.get());
        return states == null ? null : states.get(trainerId);
    }

    /**
     * Resolves an entity to its state through the maps when they hold it. Otherwise it rebuilds
     * the state from the entity's tags and stores it in both maps, so the next lookup takes the
     * fast path. Returns null without a valid trainer id tag, when not on a server level, or when
     * no boss type path can be found.
     */
    private static PhaseTrainerState stateForTrainerEntity(LivingEntity entity) {
        Optional<String> trainerId = findTrainerId(entity);
        if (trainerId.isEmpty()) {
            return null;
        }

        PhaseTrainerState existingState = stateForTrainerId(trainerId.get());
        if (existingState != null) {
            return existingState;
        }

        if (!(entity.level() instanceof ServerLevel level)) {
            return null;
        }

        // Rebuild the phase state from the tags stored on the trainer entity.
        Optional<UUID> bossId = parseBossUuidFromTrainerId(trainerId.get());
        Optional<String> bossIdPath = findPrefixedTag(entity, BOSS_ID_TAG_PREFIX);
        Optional<String> phaseId = findPrefixedTag(entity, PHASE_ID_TAG_PREFIX);
        // The boss UUID is required. A missing boss tag is replaced by the registry path of the
        // live boss's entity type, which needs the boss loaded in this level.
        if (bossId.isEmpty() || bossIdPath.isEmpty()) {
            if (bossId.isEmpty()) {
                return null;
            }
            bossIdPath = resolveBossIdPath(level, bossId.get());
            if (bossIdPath.isEmpty()) {
                return null;
            }
        }

        // Without a phase tag the default phase_1 is loaded. The data can still end up null, and
        // the state is stored anyway; interaction then reports that data is missing.
        CatalystTrainerDataLoader.TrainerData trainerData = CatalystTrainerDataLoader.load(
                level.getServer(),
                bossIdPath.get(),
                phaseId.orElse(DEFAULT_PHASE_ID)
        ).orElse(null);
        // The tag holds the objective's id, such as phase_1_1. As at spawn, the plain phase id's
        // data is used when the objective has none of its own.
        if (trainerData == null && phaseId.isPresent()) {
            trainerData = CatalystTrainerDataLoader.load(level.getServer(), bossIdPath.get(), phaseId.get().replaceFirst("_\\d+$", "")).orElse(null);
        }
        // The objective index is not in the tags, so a rebuilt state records 0, and the dimension
        // is the one the entity is in now.
        PhaseTrainerState recoveredState = new PhaseTrainerState(
                bossId.get(),
                level.dimension(),
                trainerId.get(),
                entity.getUUID(),
                bossIdPath.get(),
                phaseId.orElse(DEFAULT_PHASE_ID),
                0,
                trainerData
        );

        PHASES_BY_BOSS.computeIfAbsent(bossId.get(), ignored -> new ConcurrentHashMap<>()).put(trainerId.get(), recoveredState);
        BOSS_BY_TRAINER_ID.put(trainerId.get(), bossId.get());
        CobbleCatalyst.LOGGER.info("Recovered Catalyst trainer phase state from entity tags for {}.", trainerId.get());
        return recoveredState;
    }

    /**
     * Applies one battle result to the boss, which is looked up in the trainer's dimension or else
     * fallbackLevel; if it is not loaded as a Mob, nothing happens. A win goes to
     * CatalystPhaseManager: when that returns true the lock is released as a win, otherwise only
     * this trainer leaves and the others stay. A loss releases the lock as a loss at once.
     */
    private static void releaseBossFromBattle(ServerLevel fallbackLevel, PhaseTrainerState state, boolean win, UUID playerId) {
        ServerLevel level = fallbackLevel.getServer().getLevel(state.dimension());
        if (level == null) {
            level = fallbackLevel;
        }

        Entity entity = level.getEntity(state.bossId());
        if (entity instanceof Mob boss) {
            if (win) {
                if (CatalystPhaseManager.markTrainerObjectiveWon(state.bossId(), playerId)) {
                    CatalystBossLocks.releaseWin(boss);
                } else {
                    // The trainer is removed from the boss map so tick and later lookups stop
                    // seeing it. Particles come before cleanupTrainer because they need the
                    // entity's position, and cleanup discards the entity.
                    Map<String, PhaseTrainerState> states = PHASES_BY_BOSS.get(state.bossId());
                    if (states != null) {
                        states.remove(state.trainerId());
                    }
                    spawnTrainerLeaveParticles(level, state, true);
                    cleanupTrainer(level, state);
                }
            } else {
                CatalystBossLocks.releaseLoss(boss);
            }
        }
    }

    /**
     * Picks the trainer id tag. The marker tag shares the prefix and is excluded; phase id tags
     * differ right after "phase" and never match; only tags that parse to a UUID count. Sorting
     * makes the choice stable when an entity has more than one.
     */
    private static Optional<String> findTrainerId(LivingEntity entity) {
        return entity.getTags().stream()
                .filter(tag -> tag.startsWith(TRAINER_ID_PREFIX))
                .filter(tag -> !tag.equals(TRAINER_ENTITY_TAG))
                .filter(tag -> parseBossUuidFromTrainerId(tag).isPresent())
                .sorted(Comparator.naturalOrder())
                .findFirst();
    }

    /**
     * Returns the text after the prefix, e.g. cobblecatalyst_boss_the_leviathan gives
     * the_leviathan. With several matching tags, the tag set's iteration order decides which one
     * is returned.
     */
    private static Optional<String> findPrefixedTag(LivingEntity entity, String prefix) {
        return entity.getTags().stream()
                .filter(tag -> tag.startsWith(prefix))
                .map(tag -> tag.substring(prefix.length()))
                .findFirst();
    }

    /**
     * Recovers the boss UUID from a trainer id, or empty for any string that does not start with
     * the trainer prefix.
     */
    private static Optional<UUID> parseBossUuidFromTrainerId(String trainerId) {
        if (!trainerId.startsWith(TRAINER_ID_PREFIX)) {
            return Optional.empty();
        }

        try {
            String value = trainerId.substring(TRAINER_ID_PREFIX.length());
            // Strip the trailing objective index.
            int objectiveSeparator = value.lastIndexOf('_');
            // UUID text uses hyphens, never underscores, so the last underscore is the objective
            // separator and cobblecatalyst_phase_<uuid>_2 leaves <uuid>. With no underscore the
            // whole remainder is parsed. Anything that is not a UUID throws and yields empty.
            if (objectiveSeparator > 0) {
                value = value.substring(0, objectiveSeparator);
            }
            return Optional.of(UUID.fromString(value));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }

    /**
     * Falls back to the live boss's entity type path; empty when the boss is not loaded in this
     * level as a Mob.
     */
    private static Optional<String> resolveBossIdPath(ServerLevel level, UUID bossId) {
        Entity entity = level.getEntity(bossId);
        if (entity instanceof Mob boss) {
            return Optional.of(BuiltInRegistries.ENTITY_TYPE.getKey(boss.getType()).getPath());
        }
        return Optional.empty();
    }

    /**
     * Tries placement strategies in order and returns the first hit. The arena is looked up at the
     * boss's position, then at the lock position. For the_leviathan with an arena it first
     * searches around the selected battler. Every boss then tries near the lock position, and
     * finally fixed slots around the arena centre. Empty when all fail.
     */
    private static Optional<SpawnPlacement> findTrainerPlacement(
            ServerLevel level,
            Mob boss,
            String bossId,
            Vec3 thresholdPosition,
            ServerPlayer selectedBattler,
            int objectiveIndex,
            List<Vec3> occupiedTrainerPositions
    ) {
        Optional<CatalystArenaSettings.ArenaSettings> arena = CatalystArenaSettings.get(level, bossId, boss.position())
                .or(() -> CatalystArenaSettings.get(level, bossId, thresholdPosition));
        if ("the_leviathan".equals(bossId) && arena.isPresent()) {
            Optional<SpawnPlacement> playerPlacement = findLeviathanTrainerPlacement(level, boss, arena.get(), selectedBattler, objectiveIndex, occupiedTrainerPositions);
            if (playerPlacement.isPresent()) {
                return playerPlacement;
            }
        }

        Optional<SpawnPlacement> thresholdPlacement = findThresholdTrainerPlacement(level, boss, thresholdPosition, selectedBattler, objectiveIndex, occupiedTrainerPositions, arena);
        if (thresholdPlacement.isPresent()) {
            return thresholdPlacement;
        }

        return arena.flatMap(settings -> findArenaTrainerPlacement(level, boss, settings, selectedBattler, objectiveIndex, occupiedTrainerPositions));
    }

    /**
     * Searches around the selected battler, or the arena centre when there is none, scanning 18
     * blocks up and down from the arena centre's height and keeping results inside the arena. The
     * trainer faces that same origin.
     */
    private static Optional<SpawnPlacement> findLeviathanTrainerPlacement(
            ServerLevel level,
            Mob boss,
            CatalystArenaSettings.ArenaSettings arena,
            ServerPlayer selectedBattler,
            int objectiveIndex,
            List<Vec3> occupiedTrainerPositions
    ) {
        Vec3 origin = selectedBattler == null ? arena.center() : selectedBattler.position();
        int baseY = Mth.floor(arena.center().y());
        double[][] closeOffsets = offsetsForObjective(objectiveIndex);

        for (double[] offset : closeOffsets) {
            BlockPos target = BlockPos.containing(origin.add(offset[0], 0.0D, offset[1]));
            Optional<Vec3> safePosition = findSafePosition(level, target, baseY, 18, 18);
            if (!isUsableTrainerPosition(boss, safePosition, occupiedTrainerPositions, Optional.of(arena))) {
                continue;
            }

            Vec3 position = safePosition.get();
            return Optional.of(new SpawnPlacement(position, yawToward(position, selectedBattler == null ? arena.center() : selectedBattler.position())));
        }

        // Fall back to scanning square rings around the origin.
        for (int radius = 2; radius <= 12; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Only cells on the ring's edge are tested, where x or z equals plus or minus
                    // radius. Radius 2 covers 16 cells and radius 12 covers 96, and no cell is
                    // tested in two rings.
                    if (Math.abs(x) != radius && Math.abs(z) != radius) {
                        continue;
                    }

                    BlockPos target = BlockPos.containing(origin).offset(x, 0, z);
                    Optional<Vec3> safePosition = findSafePosition(level, target, baseY, 18, 18);
                    if (!isUsableTrainerPosition(boss, safePosition, occupiedTrainerPositions, Optional.of(arena))) {
                        continue;
                    }

                    Vec3 position = safePosition.get();
                    return Optional.of(new SpawnPlacement(position, yawToward(position, selectedBattler == null ? arena.center() : selectedBattler.position())));
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Searches around the lock position. With an arena, the height comes from the arena centre and
     * the scan reaches 2 blocks each way; without one, it starts at the lock block's height and
     * scans 8 down and 10 up. Results here are not limited to the arena. The trainer faces the
     * selected battler, or the boss when there is none.
     */
    private static Optional<SpawnPlacement> findThresholdTrainerPlacement(
            ServerLevel level,
            Mob boss,
            Vec3 thresholdPosition,
            ServerPlayer selectedBattler,
            int objectiveIndex,
            List<Vec3> occupiedTrainerPositions,
            Optional<CatalystArenaSettings.ArenaSettings> arena
    ) {
        BlockPos thresholdBlock = BlockPos.containing(thresholdPosition);
        double[][] closeOffsets = offsetsForObjective(objectiveIndex);
        int baseY = arena.map(settings -> Mth.floor(settings.center().y())).orElse(thresholdBlock.getY());
        int scanDown = arena.isPresent() ? 2 : 8;
        int scanUp = arena.isPresent() ? 2 : 10;

        for (double[] offset : closeOffsets) {
            BlockPos target = BlockPos.containing(thresholdPosition.add(offset[0], 0.0D, offset[1]));
            Optional<Vec3> safePosition = findSafePosition(level, target, baseY, scanDown, scanUp);
            if (!isUsableTrainerPosition(boss, safePosition, occupiedTrainerPositions, Optional.empty())) {
                continue;
            }

            Vec3 position = safePosition.get();
            return Optional.of(new SpawnPlacement(position, yawToward(position, selectedBattler == null ? boss.position() : selectedBattler.position())));
        }

        // After the close offsets fail, rings of radius 1 to 5 around the lock block are tried,
        // edge cells only.
        for (int radius = 1; radius <= 5; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Math.abs(x) != radius && Math.abs(z) != radius) {
                        continue;
                    }

                    BlockPos target = thresholdBlock.offset(x, 0, z);
                    Optional<Vec3> safePosition = findSafePosition(level, target, baseY, scanDown, scanUp);
                    if (!isUsableTrainerPosition(boss, safePosition, occupiedTrainerPositions, Optional.empty())) {
                        continue;
                    }

                    Vec3 position = safePosition.get();
                    return Optional.of(new SpawnPlacement(position, yawToward(position, selectedBattler == null ? boss.position() : selectedBattler.position())));
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Returns candidate horizontal offsets, nearest first: the point itself, then 1.5 blocks along
     * each axis, 2.5 on each diagonal, and 4 along each axis.
     */
    private static double[][] offsetsForObjective(int objectiveIndex) {
        double[][] baseOffsets = {
                {0.0D, 0.0D},
                {1.5D, 0.0D},
                {-1.5D, 0.0D},
                {0.0D, 1.5D},
                {0.0D, -1.5D},
                {2.5D, 2.5D},
                {-2.5D, 2.5D},
                {2.5D, -2.5D},
                {-2.5D, -2.5D},
                {4.0D, 0.0D},
                {-4.0D, 0.0D},
                {0.0D, 4.0D},
                {0.0D, -4.0D}
        };
        if (objectiveIndex <= 0) {
            return baseOffsets;
        }

        // Rotate the offsets by a quarter turn per objective.
        double rotation = (Math.PI / 2.0D) * (objectiveIndex % 4);
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        double[][] rotatedOffsets = new double[baseOffsets.length][2];
        for (int index = 0; index < baseOffsets.length; index++) {
            double x = baseOffsets[index][0];
            double z = baseOffsets[index][1];
            rotatedOffsets[index][0] = (x * cos) - (z * sin);
            rotatedOffsets[index][1] = (x * sin) + (z * cos);
        }
        return rotatedOffsets;
    }

    /**
     * Last strategy: fixed slots on a circle around the arena centre. The slot radius is at least
     * 4 and at least the inner radius plus 2, capped at the arena radius minus 3 but never below
     * 2. With inner radius 5 and radius 12 that gives 7.
     */
    private static Optional<SpawnPlacement> findArenaTrainerPlacement(
            ServerLevel level,
            Mob boss,
            CatalystArenaSettings.ArenaSettings arena,
            ServerPlayer selectedBattler,
            int objectiveIndex,
            List<Vec3> occupiedTrainerPositions
    ) {
        Vec3 center = arena.center();
        double slotRadius = Math.max(4.0D, arena.innerRadius() + 2.0D);
        slotRadius = Math.min(slotRadius, Math.max(2.0D, arena.radius() - 3.0D));
        int baseY = Mth.floor(center.y());

        for (int attempt = 0; attempt < 16; attempt++) {
            // Attempts come in groups of four at quarter turns, starting from the objective's own
            // quarter. Each later group is turned a further 45 degrees and pushed 1.5 blocks out.
            // With slot radius 7, attempts 0 to 3 sit at 7 blocks, 4 to 7 at 8.5 with an extra 45
            // degrees, and 12 to 15 at 11.5 with an extra 135.
            double angle = (objectiveIndex + attempt) * (Math.PI / 2.0D) + ((attempt / 4) * (Math.PI / 4.0D));
            double distance = slotRadius + ((attempt / 4) * 1.5D);
            // A slot at or beyond the arena edge is pulled in to 2 blocks inside it, never below
            // 2.
            if (distance >= arena.radius()) {
                distance = Math.max(2.0D, arena.radius() - 2.0D);
            }

            Vec3 slot = new Vec3(
                    center.x() + (Math.cos(angle) * distance),
                    center.y(),
                    center.z() + (Math.sin(angle) * distance)
            );
            BlockPos target = BlockPos.containing(slot);
            Optional<Vec3> safePosition = findSafePosition(level, target, baseY, 2, 2);
            if (safePosition.isEmpty()) {
                continue;
            }

            Vec3 position = safePosition.get();
            if (!isUsableTrainerPosition(boss, safePosition, occupiedTrainerPositions, Optional.of(arena))) {
                continue;
            }

            return Optional.of(new SpawnPlacement(
                    position,
                    yawToward(position, selectedBattler == null ? center : selectedBattler.position())
            ));
        }

        return Optional.empty();
    }

    /**
     * A position is usable when one was found, it lies inside a disc arena if an arena is given,
     * it keeps clear of the boss, and it is at least three blocks from each trainer already
     * placed.
     */
    private static boolean isUsableTrainerPosition(
            Mob boss,
            Optional<Vec3> safePosition,
            List<Vec3> occupiedTrainerPositions,
            Optional<CatalystArenaSettings.ArenaSettings> arena
    ) {
        if (safePosition.isEmpty()) {
            return false;
        }

        Vec3 position = safePosition.get();
        return arena.map(settings -> isInArenaSlot(settings, position)).orElse(true)
                && isFarEnoughFromBoss(boss, position)
                && isFarEnoughFromOtherTrainers(position, occupiedTrainerPositions);
    }

    private static boolean isInArenaSlot(CatalystArenaSettings.ArenaSettings arena, Vec3 position) {
        // Only disc arenas are checked, horizontally; any other type accepts every position.
        if (!"disc".equals(arena.type())) {
            return true;
        }

        double dx = position.x() - arena.center().x();
        double dz = position.z() - arena.center().z();
        double distanceSquared = (dx * dx) + (dz * dz);
        return distanceSquared <= arena.radius() * arena.radius();
    }

    private static boolean isFarEnoughFromBoss(Mob boss, Vec3 position) {
        // The minimum horizontal distance is half the boss's width plus 2, but never under 3. A
        // boss 4 wide needs 4 blocks, and a boss 1 wide needs 3.
        double minimumDistance = Math.max(3.0D, boss.getBbWidth() * 0.5D + 2.0D);
        double dx = position.x() - boss.getX();
        double dz = position.z() - boss.getZ();
        return (dx * dx) + (dz * dz) >= minimumDistance * minimumDistance;
    }

    private static boolean isFarEnoughFromOtherTrainers(Vec3 position, List<Vec3> occupiedTrainerPositions) {
        for (Vec3 occupied : occupiedTrainerPositions) {
            double dx = position.x() - occupied.x();
            double dz = position.z() - occupied.z();
            // 9.0 is three blocks squared, measured horizontally, so trainers at different heights
            // still count as too close.
            if ((dx * dx) + (dz * dz) < 9.0D) {
                return false;
            }
        }
        return true;
    }

    private static Optional<Vec3> findSafePosition(ServerLevel level, BlockPos target, int baseY) {
        return findSafePosition(level, target, baseY, 8, 10);
    }

    /**
     * Returns the centre of the first safe feet block in the target column, at feet height. The
     * column is scanned from baseY, not from the target's own Y.
     */
    private static Optional<Vec3> findSafePosition(ServerLevel level, BlockPos target, int baseY, int scanDown, int scanUp) {
        // Scan downward from slightly above the base first, then further upward.
        for (int yOffset = Math.min(3, scanUp); yOffset >= -scanDown; yOffset--) {
            BlockPos feet = new BlockPos(target.getX(), baseY + yOffset, target.getZ());
            if (isSafeTrainerBlock(level, feet)) {
                return Optional.of(new Vec3(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D));
            }
        }

        // This second pass covers only offsets above 3, so with scanUp 2 it tests nothing. With 18
        // and 18, the first pass runs from +3 down to -18 and this one from +4 up to +18.
        for (int yOffset = 4; yOffset <= scanUp; yOffset++) {
            BlockPos feet = new BlockPos(target.getX(), baseY + yOffset, target.getZ());
            if (isSafeTrainerBlock(level, feet)) {
                return Optional.of(new Vec3(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D));
            }
        }

        return Optional.empty();
    }

    /**
     * A block is safe when the feet and head blocks have no collision and hold no fluid other than
     * water, and the block below has a sturdy top face. Water is allowed, so a trainer can stand
     * in it; lava and other fluids are rejected.
     */
    private static boolean isSafeTrainerBlock(ServerLevel level, BlockPos feet) {
        BlockPos head = feet.above();
        BlockPos floor = feet.below();
        return level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && isEmptyOrWater(level, feet)
                && level.getBlockState(head).getCollisionShape(level, head).isEmpty()
                && isEmptyOrWater(level, head)
                && level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP);
    }

    private static boolean isEmptyOrWater(ServerLevel level, BlockPos position) {
        return level.getFluidState(position).isEmpty() || level.getFluidState(position).is(FluidTags.WATER);
    }

    /**
     * Converts a horizontal direction into Minecraft yaw, where 0 faces +z and -90 faces +x. A
     * target one block in +z gives atan2(1, 0) of 90 degrees, and minus 90 that is 0.
     */
    private static float yawToward(Vec3 from, Vec3 to) {
        double x = to.x() - from.x();
        double z = to.z() - from.z();
        return Mth.wrapDegrees((float) (Mth.atan2(z, x) * (180.0D / Math.PI)) - 90.0F);
    }

    private static void spawnTrainerArrivalParticles(ServerLevel level, LivingEntity entity) {
        spawnTrainerSmokeParticles(level, entity.position());
    }

    private static void spawnTrainerLeaveParticles(ServerLevel level, PhaseTrainerState state, boolean win) {
        Entity trainer = level.getEntity(state.trainerEntityId());
        if (trainer != null) {
            spawnTrainerLeaveParticles(level, trainer.position(), win);
        }
    }

    /**
     * The leave effect is the arrival smoke plus 24 dust particles, green for a win or red for a
     * loss, centred about a block up.
     */
    private static void spawnTrainerLeaveParticles(ServerLevel level, Vec3 position, boolean win) {
        spawnTrainerSmokeParticles(level, position);

        DustParticleOptions accent = win ? WIN_DUST : LOSS_DUST;
        level.sendParticles(accent, position.x(), position.y() + 1.05D, position.z(), 24, 0.55D, 0.75D, 0.55D, 0.02D);
    }

    /**
     * Sends puff and cloud bursts plus three grey-toned dust bursts at heights spread over the
     * trainer's body; each call's count and spread arguments set how many particles appear and how
     * far they scatter.
     */
    private static void spawnTrainerSmokeParticles(ServerLevel level, Vec3 position) {
        level.sendParticles(ParticleTypes.POOF, position.x(), position.y() + 1.0D, position.z(), 34, 0.5D, 0.75D, 0.5D, 0.035D);
        level.sendParticles(ParticleTypes.CLOUD, position.x(), position.y() + 1.15D, position.z(), 28, 0.55D, 0.85D, 0.55D, 0.025D);
        level.sendParticles(ParticleTypes.CLOUD, position.x(), position.y() + 0.2D, position.z(), 18, 0.45D, 0.18D, 0.45D, 0.018D);
        level.sendParticles(WHITE_DUST, position.x(), position.y() + 1.2D, position.z(), 6, 0.4D, 0.55D, 0.4D, 0.01D);
        level.sendParticles(LIGHT_GRAY_DUST, position.x(), position.y() + 0.85D, position.z(), 8, 0.45D, 0.55D, 0.45D, 0.01D);
        level.sendParticles(GRAY_DUST, position.x(), position.y() + 0.35D, position.z(), 6, 0.4D, 0.25D, 0.4D, 0.01D);
    }

    /**
     * Tracked data for one objective trainer: the boss and the dimension to look up both entities
     * in, the RCT trainer id, the entity UUID, the boss type path, the objective phase id and
     * index, and the trainer data, which may be null.
     */
    private record PhaseTrainerState(
            UUID bossId,
            ResourceKey<Level> dimension,
            String trainerId,
            UUID trainerEntityId,
            String bossIdPath,
            String phaseId,
            int objectiveIndex,
            CatalystTrainerDataLoader.TrainerData trainerData
    ) {
    }

    /**
     * Where a trainer stands and the yaw it is turned to face.
     */
    private record SpawnPlacement(Vec3 position, float yaw) {
    }
}
