/*
 * Exercises each behaviour of the mod end to end on a fresh host per test: registration at load,
 * the threshold lock, phase start with trainers, dialogue and battle outcomes, timeouts, logout,
 * relocking after a win, admin commands, support mobs and their live tuning, arena resolution,
 * config overlay, trainer entity rules, the client notice overlay, trainer rendering and the
 * lookup helpers. Tests drive the game only through the host (hits, ticks, interactions, commands,
 * battle ends) and read back state from the boss lock, the level's recorded particles and sounds,
 * delivered payloads and chat. Most tests begin with lock(), since phases and trainers exist only
 * after a lock.
 */
package com.ralvizo.cobblecatalyst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.models.PokemonModel;
import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;
import com.ralvizo.cobblecatalyst.client.CatalystClientEvents;
import com.ralvizo.cobblecatalyst.client.CatalystNoticeOverlay;
import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfigLoader;
import com.ralvizo.cobblecatalyst.entity.CatalystTrainerEntity;
import com.ralvizo.cobblecatalyst.event.CatalystEntityEvents;
import com.ralvizo.cobblecatalyst.example.CatalystHost;
import com.ralvizo.cobblecatalyst.network.CatalystNoticePayload;
import com.ralvizo.cobblecatalyst.phase.CatalystArenaSettings;
import com.ralvizo.cobblecatalyst.phase.CatalystParticipants;
import com.ralvizo.cobblecatalyst.phase.CatalystSupportMobManager;
import com.ralvizo.cobblecatalyst.registry.CatalystEntityTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** One test for each job of the mod, run through the host's part as NeoForge and the game join it. */
class CatalystJobsTest extends CatalystGameTest {
    /**
     * Checks what loading the mod leaves behind: the trainer type's id, size and default
     * attributes, the notice payload registered toward the client, the RCT instance, the command
     * tree and which subscriber classes each side loads.
     */
    @Test
    void startRegistersTypeAttributesPayloadRctCommandsAndClientSubscribers() {
        var type = CatalystEntityTypes.CATALYST_TRAINER.get();
        assertEquals(ResourceLocation.fromNamespaceAndPath("cobblecatalyst", "catalyst_trainer"), BuiltInRegistries.ENTITY_TYPE.getKey(type));
        // Width, height and eye height, in that order.
        assertEquals(List.of(0.6F, 1.95F, 1.7F), List.of(type.getWidth(), type.getHeight(), type.getEyeHeight()));
        AttributeSupplier attributes = DefaultAttributes.getSupplier(type);
        // Max health 20, movement speed 0 and follow range 32.
        assertEquals(List.of(20.0D, 0.0D, 32.0D), List.of(attributes.getValue(Attributes.MAX_HEALTH),
                attributes.getValue(Attributes.MOVEMENT_SPEED), attributes.getValue(Attributes.FOLLOW_RANGE)));
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(CatalystNoticePayload.TYPE.id()));
        assertNotNull(RCTApi.getInstance("cobblecatalyst"));
        CommandSourceStack console = host.server.createCommandSourceStack();
        // The console has no locked boss to act on, so the command fails with a message; getting
        // that message shows the command was registered.
        host.server.getCommands().performPrefixedCommand(console, "/cobblecatalyst admin force_win all");
        assertEquals("[CobbleCatalyst] No locked Catalyst boss was found.", console.failures.get(0).getString());
        Map<Class<?>, EventBusSubscriber.Bus> server = CatalystHost.subscribers(Dist.DEDICATED_SERVER);
        Map<Class<?>, EventBusSubscriber.Bus> client = CatalystHost.subscribers(Dist.CLIENT);
        // A dedicated server loads just CatalystEntityEvents, on the mod bus; the client also
        // loads the client event and overlay classes.
        assertEquals(Map.of(CatalystEntityEvents.class, EventBusSubscriber.Bus.MOD), server);
        assertTrue(client.keySet().containsAll(List.of(CatalystEntityEvents.class, CatalystClientEvents.class, CatalystNoticeOverlay.class)));
    }

    /**
     * A hit that would drop a supported boss below its threshold is held at it, and the boss is
     * frozen, cleared of its target and put back in place.
     */
    @Test
    void thresholdHitLocksTheBossAtItsThreshold() {
        PathfinderMob zombie = host.spawn(CatalystHost.zombie, -10.0D, 0.0D);
        // 300 - 25 = 275 is above 264, 88% of 300, so nothing locks yet.
        host.hit(alex, ignis, 25.0F);
        assertEquals(275.0F, ignis.getHealth());
        ignis.setTarget(alex);
        // The target and moved position let the test see the lock clear the target and return the
        // boss to (0, 64, 0), where it was spawned.
        ignis.setPos(6.0D, 64.0D, 6.0D);
        host.hit(alex, ignis, 25.0F);
        // 275 - 25 = 250 would be below 264, so health stops at 264 and the boss locks.
        assertEquals(264.0F, ignis.getHealth());
        assertTrue(CatalystBossLocks.isLocked(ignis) && ignis.isInvulnerable() && ignis.isNoAi());
        assertEquals(null, ignis.getTarget());
        assertEquals(new Vec3(0.0D, 64.0D, 0.0D), ignis.position());
        assertTrue(host.level.particlesSent.contains(ParticleTypes.POOF));
        // While locked, even a 100-damage hit changes nothing.
        host.hit(blair, ignis, 100.0F);
        assertEquals(264.0F, ignis.getHealth());
        // A zombie is not a supported boss: 20 - 19 = 1 leaves it alive and unlocked.
        host.hit(alex, zombie, 19.0F);
        assertEquals(1.0F, zombie.getHealth());
        assertFalse(CatalystBossLocks.isLocked(zombie));
        // kill() still removes a locked boss.
        ignis.kill();
        assertFalse(ignis.isAlive());
    }

    /**
     * With default_count 2 a lock spawns two trainers, one of each variant with its fixed name,
     * standing on solid floor at least 3 blocks from the boss.
     */
    @Test
    void phaseStartNotifiesAndSpawnsLeveledTrainers() throws IOException {
        pack("catalyst_phases/ignis.json", "{\"trainer_objectives\": {\"default_count\": 2}}");
        lock(ignis, alex);
        // Both players get the notice, though only alex attacked.
        assertEquals(List.of("A new challenger approaches!"), notices(alex));
        assertEquals(List.of("A new challenger approaches!"), notices(blair));
        List<CatalystTrainerEntity> trainers = host.trainers();
        assertEquals(2, trainers.size());
        assertEquals(List.of("Agent Leo", "Agent Luna"), trainers.stream().map(trainer -> trainer.getCustomName().getString()).sorted().toList());
        assertFalse(trainers.get(0).variant() == trainers.get(1).variant());
        for (CatalystTrainerEntity trainer : trainers) {
            assertEquals(trainer.getCustomName().getString(), trainer.variant() == CatalystTrainerEntity.Variant.MALE ? "Agent Leo" : "Agent Luna");
            assertTrue(trainer.isNoAi() && trainer.isInvulnerable());
            assertEquals(CatalystHost.FLOOR_Y + 1, trainer.getY());
            // 9 is the squared distance, so at least 3 blocks.
            assertTrue(trainer.distanceToSqr(ignis) >= 9.0D);
            // The block under the trainer's feet must have a collision shape, so the trainer does
            // not stand over air.
            assertFalse(host.level.getBlockState(BlockPos.containing(trainer.position()).below()).getCollisionShape(host.level, null).isEmpty());
            // Alex's party (10, 20, 30) gives 25 and Blair's (40) gives 40: the highest wins.
            assertEquals(List.of(40, 40), CatalystHost.npc(trainer).getModel().getTeam().stream().map(PokemonModel::getLevel).toList());
            // Trainers are invulnerable, so 5 damage leaves 20 health.
            host.hit(alex, trainer, 5.0F);
            assertEquals(20.0F, trainer.getHealth());
        }
    }

    /**
     * A right-click sends the trainer's lines and closing text, each prefixed with <name>, and
     * starts a battle that endBattle can then end.
     */
    @Test
    void rightClickShowsDialogueAndStartsTheBattle() {
        lock(ignis, alex);
        CatalystTrainerEntity trainer = host.trainers().get(0);
        String name = trainer.getCustomName().getString();
        alex.interactOn(trainer);
        List<String> said = messages(alex);
        assertEquals(3, said.size());
        assertTrue(said.stream().allMatch(line -> line.startsWith("<" + name + "> ")));
        // endBattle returns false when no battle runs, so true shows the right-click started one.
        assertTrue(CatalystHost.endBattle(trainer, true));
    }

    /**
     * A won battle releases the boss at its threshold and keeps it there; a lost one restores full
     * health and hurts the battler. Both remove the trainers and play their own sound and dust.
     */
    @Test
    void battleWonReleasesAsWinAndBattleLostAsLoss() {
        lock(ignis, alex);
        CatalystTrainerEntity trainer = host.trainers().get(0);
        alex.interactOn(trainer);
        CatalystHost.endBattle(trainer, true);
        assertFalse(CatalystBossLocks.isLocked(ignis) || ignis.isNoAi());
        assertEquals(264.0F, ignis.getHealth());
        // Healing the won boss to 300 is undone on the next tick, back to 264.
        ignis.setHealth(300.0F);
        host.tick(1);
        assertEquals(264.0F, ignis.getHealth());
        // Win and loss are told apart by sound id and by the dust's colour components.
        assertTrue(played(host.level.soundsPlayed, "cobblemon:status.up.actor"));
        assertTrue(hasDust(host.level.particlesSent, 0.25F, 1.0F));
        assertTrue(host.trainers().isEmpty());
        // 264 - 40 = 224 does not lock again right after a win.
        host.hit(alex, ignis, 40.0F);
        assertEquals(224.0F, ignis.getHealth());

        PathfinderMob scylla = host.spawn(CatalystHost.scylla, 20.0D, 20.0D);
        lock(scylla, blair);
        CatalystTrainerEntity scyllaTrainer = host.trainers().get(0);
        blair.interactOn(scyllaTrainer);
        CatalystHost.endBattle(scyllaTrainer, false);
        assertFalse(CatalystBossLocks.isLocked(scylla));
        assertEquals(300.0F, scylla.getHealth());
        // The loss penalty takes the battler from 20 to 12 health.
        assertEquals(12.0F, blair.getHealth());
        assertTrue(played(host.level.soundsPlayed, "cobblemon:status.down.actor"));
        assertTrue(hasDust(host.level.particlesSent, 1.0F, 0.12F));
        assertTrue(host.trainers().isEmpty());
    }

    /**
     * With a 40-tick timeout and a 20-tick warning, the warning notice and the trainer's glow come
     * at tick 20, and the phase resolves as a loss at tick 40, not 39.
     */
    @Test
    void phaseTimesOutWithWarningThenLoss() throws IOException {
        pack("catalyst_phases/ignis.json", "{\"phase_timeout_ticks\": 40, \"phase_timeout_warning_ticks\": 20}");
        lock(ignis, alex);
        CatalystTrainerEntity trainer = host.trainers().get(0);
        host.tick(19);
        assertFalse(trainer.hasGlowingTag());
        host.tick(1);
        assertEquals("The challenger is losing patience.", last(notices(alex)));
        assertTrue(trainer.hasGlowingTag());
        host.tick(19);
        assertTrue(CatalystBossLocks.isLocked(ignis));
        host.tick(1);
        assertEquals("The challenger has left.", last(notices(alex)));
        assertFalse(CatalystBossLocks.isLocked(ignis));
        // A timeout counts as a loss, so the boss is back at full health.
        assertEquals(300.0F, ignis.getHealth());
    }

    /**
     * The attacker logging out keeps the lock; the player in the battle logging out resolves it as
     * a loss at full health.
     */
    @Test
    void battlingPlayerLoggingOutLoses() {
        lock(ignis, alex);
        blair.interactOn(host.trainers().get(0));
        host.server.getPlayerList().remove(alex);
        assertTrue(CatalystBossLocks.isLocked(ignis));
        host.server.getPlayerList().remove(blair);
        assertFalse(CatalystBossLocks.isLocked(ignis));
        assertEquals(300.0F, ignis.getHealth());
    }

    /**
     * After a win, hits do not lock the boss until it has sat at full health long enough: 200
     * ticks at 300 are not enough, while 602 are. Each hit that fails to lock also drops it below
     * full health again.
     */
    @Test
    void wonBossLocksAgainOnlyAfterLookingReset() {
        lock(ignis, alex);
        CatalystTrainerEntity trainer = host.trainers().get(0);
        alex.interactOn(trainer);
        CatalystHost.endBattle(trainer, true);
        host.hit(alex, ignis, 40.0F);
        assertFalse(CatalystBossLocks.isLocked(ignis));
        host.tick(401);
        ignis.setHealth(300.0F);
        host.tick(200);
        host.hit(alex, ignis, 40.0F);
        assertFalse(CatalystBossLocks.isLocked(ignis));
        ignis.setHealth(300.0F);
        host.tick(401);
        host.tick(201);
        host.hit(alex, ignis, 40.0F);
        assertTrue(CatalystBossLocks.isLocked(ignis));
    }

    /**
     * Force commands need operator rights; the result goes to the sender and also to another
     * operator far from the boss.
     */
    @Test
    void adminCommandsForceResultsForOperators() {
        ServerPlayer olive = host.addPlayer("Olive", 10.0D, 10.0D);
        ServerPlayer owen = host.addPlayer("Owen", -40.0D, -40.0D);
        host.server.getPlayerList().op(olive.getGameProfile());
        host.server.getPlayerList().op(owen.getGameProfile());
        lock(ignis, alex);
        CommandSourceStack notOperator = alex.createCommandSourceStack();
        // From a non-operator the command does not run, so the lock stays.
        host.server.getCommands().performPrefixedCommand(notOperator, "/cobblecatalyst admin force_win");
        assertTrue(CatalystBossLocks.isLocked(ignis));
        CommandSourceStack operator = olive.createCommandSourceStack();
        // The command returns the number of phases forced, 1 here.
        assertEquals(1, host.server.getCommands().performPrefixedCommand(operator, "/cobblecatalyst admin force_win"));
        String forced = "[CobbleCatalyst] Forced 1 Catalyst phase(s) to resolve as a win.";
        assertEquals(forced, operator.successes.get(0).getString());
        assertEquals(forced, last(messages(owen)));
        // A forced win acts as a won battle: health stays at the threshold.
        assertEquals(264.0F, ignis.getHealth());

        PathfinderMob scylla = host.spawn(CatalystHost.scylla, 20.0D, 20.0D);
        lock(scylla, blair);
        // Three ways to name the boss: the alternative root with all, an entity selector, and the
        // boss UUID.
        for (String command : List.of("/cobble catalyst admin force_loss all", "/cobblecatalyst admin force_loss target @e[type=cataclysm:scylla]",
                "/cobblecatalyst admin force_loss " + scylla.getUUID())) {
            // After each forced loss the boss is at 300, and this 40-damage hit takes it to 260,
            // below 264, so it locks again at once; on the first pass the boss is already locked
            // and the hit changes nothing.
            host.hit(blair, scylla, 40.0F);
            lock(scylla, blair);
            CommandSourceStack console = host.server.createCommandSourceStack();
            host.server.getCommands().performPrefixedCommand(console, command);
            assertEquals("[CobbleCatalyst] Forced 1 Catalyst phase(s) to resolve as a loss.", console.successes.get(0).getString(), command);
            assertEquals(300.0F, scylla.getHealth());
        }
    }

    /**
     * Support mobs spawn in the configured ring, target the selected battler, and are removed when
     * the phase ends.
     */
    @Test
    void supportMobsSpawnTargetTheBattlerAndLeaveWithThePhase() throws IOException {
        pack("catalyst_phases/ignis.json", SUPPORT_MOBS);
        lock(ignis, alex);
        // start_delay_ticks is 0, so one tick spawns the first mob.
        host.tick(1);
        assertEquals(1, supportMobs().size());
        // Started again, the boss's support mobs start afresh: the earlier ones go.
        CatalystSupportMobManager.start(ignis, CatalystBossLocks.getLock(ignis).orElseThrow(), CatalystParticipants.snapshot(ignis),
                CatalystPhaseConfigLoader.load(host.server, "ignis"), 2);
        // Restarting removes the mobs from the earlier start.
        assertTrue(supportMobs().isEmpty());
        host.tick(200);
        List<Mob> mobs = supportMobs();
        // Two players: the cap of 2 grows by the default 4 for the second.
        assertEquals(6, mobs.size());
        for (Mob mob : mobs) {
            assertSame(alex, mob.getTarget());
            assertEquals(CatalystHost.FLOOR_Y + 1, mob.getY());
            double distance = Math.sqrt(mob.getX() * mob.getX() + mob.getZ() * mob.getZ());
            // The check allows one block either way around the 6 to 12 ring.
            assertTrue(distance >= 5.0D && distance <= 13.0D, "distance " + distance);
            // No mob is within 2 blocks of the battler (4 squared).
            assertTrue(mob.distanceToSqr(alex) >= 4.0D);
        }
        // A lost phase takes its support mobs with it.
        CatalystBossLocks.releaseLoss(ignis);
        assertTrue(supportMobs().isEmpty());
    }

    /**
     * Each tuning setter changes the running phase of a locked boss and returns false for a boss
     * with no phase; describe() shows the clamped result.
     */
    @Test
    void supportMobTuningChangesTheRunningPhase() throws IOException {
        pack("catalyst_phases/ignis.json", SUPPORT_MOBS);
        lock(ignis, alex);
        UUID id = ignis.getUUID();
        assertTrue(CatalystSupportMobManager.setDiscRadius(id, 20.0D));
        // An inner radius of 30 is above the radius of 20, so it ends up at 19.75.
        assertTrue(CatalystSupportMobManager.setInnerRadius(id, 30.0D));
        assertTrue(CatalystSupportMobManager.setCenterOffset(id, 1.0D, 0.0D, 2.0D));
        assertTrue(CatalystSupportMobManager.describe(id).orElseThrow().contains("center=[1.00, 64.00, 2.00], center_mode=anchor_offset"));
        assertTrue(CatalystSupportMobManager.setAbsoluteCenter(id, 5.0D, 64.0D, 5.0D));
        assertTrue(CatalystSupportMobManager.describe(id).orElseThrow().contains("center=[5.00, 64.00, 5.00], center_mode=absolute"));
        // Centering on alex, at x 0 and z 8, gives center x 0 and z 8; setCenterY then moves it to
        // 65.
        assertTrue(CatalystSupportMobManager.setCenterToPlayer(id, alex));
        assertTrue(CatalystSupportMobManager.setCenterY(id, 65.0D));
        assertTrue(CatalystSupportMobManager.setYScan(id, 1, 2));
        assertTrue(CatalystSupportMobManager.setInitialInterval(id, 50));
        // A minimum of 60, above the initial 50, lifts interval_ticks to 60.
        assertTrue(CatalystSupportMobManager.setMinimumInterval(id, 60));
        // Decay 5 is shown as 1.00.
        assertTrue(CatalystSupportMobManager.setIntervalDecay(id, 5.0D));
        assertTrue(CatalystSupportMobManager.setMaxAlive(id, 3));
        // max_alive = 3 base + 2 for the one extra participant = 5.
        assertTrue(CatalystSupportMobManager.setMaxAlivePerExtraPlayer(id, 2));
        assertEquals("radius=20.00, inner_radius=19.75, center=[0.00, 65.00, 8.00], center_mode=absolute, center_offset=[1.00, 0.00, 2.00],"
                + " rotation=0, y_scan_down=1, y_scan_up=2, interval_ticks=60.00, min_interval_ticks=60, decay=1.00, max_alive=5,"
                + " base_max_alive=3, max_alive_per_extra_player=2, participants=2, min_players=1, alive=0",
                CatalystSupportMobManager.describe(id).orElseThrow());
        int particles = host.level.particlesSent.size();
        // visualize draws the zone as particles, so the count grows.
        assertTrue(CatalystSupportMobManager.visualize(id, 1, host.level));
        assertTrue(host.level.particlesSent.size() > particles);
        UUID unknown = UUID.randomUUID();
        assertTrue(CatalystSupportMobManager.describe(unknown).isEmpty());
        List<Predicate<UUID>> setters = List.of(
                boss -> CatalystSupportMobManager.setDiscRadius(boss, 1.0D), boss -> CatalystSupportMobManager.setInnerRadius(boss, 1.0D),
                boss -> CatalystSupportMobManager.setCenterOffset(boss, 0.0D, 0.0D, 0.0D), boss -> CatalystSupportMobManager.setAbsoluteCenter(boss, 0.0D, 0.0D, 0.0D),
                boss -> CatalystSupportMobManager.setCenterToPlayer(boss, alex), boss -> CatalystSupportMobManager.setCenterY(boss, 0.0D),
                boss -> CatalystSupportMobManager.setYScan(boss, 1, 1), boss -> CatalystSupportMobManager.setInitialInterval(boss, 1),
                boss -> CatalystSupportMobManager.setMinimumInterval(boss, 1), boss -> CatalystSupportMobManager.setIntervalDecay(boss, 1.0D),
                boss -> CatalystSupportMobManager.setMaxAlive(boss, 1), boss -> CatalystSupportMobManager.setMaxAlivePerExtraPlayer(boss, 1),
                boss -> CatalystSupportMobManager.visualize(boss, 1, host.level));
        // For the unknown UUID every setter, visualize included, returns false.
        assertTrue(setters.stream().noneMatch(setter -> setter.test(unknown)));
    }

    /**
     * Arena center resolution: first an absolute center from config, then a placed structure's
     * pool piece plus the rotated offset, then the setters' overrides, with a manual center
     * winning over the structure.
     */
    @Test
    void arenaSettingsFollowConfigStructuresAndOverrides() throws IOException {
        pack("catalyst_phases/maledictus.json", "{\"support_mobs\": {\"spawn_zones\": [{\"absolute_center\": [10, 70, 10], \"center_offset\": [3, 0, 5], \"radius\": 20}]}}");
        var arena = CatalystArenaSettings.get(host.level, "maledictus", Vec3.ZERO).orElseThrow();
        assertEquals(new Vec3(10.0D, 70.0D, 10.0D), arena.center());
        // Outside any structure, the config's absolute_center is used as it is.
        assertEquals("absolute_sample", arena.mode());

        Structure prison = host.server.registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE)
                .register(ResourceLocation.fromNamespaceAndPath("cataclysm", "frosted_prison"), new Structure());
        // The pool piece at (100, 50, 100), turned CLOCKWISE_90, gives the origin and the
        // rotation.
        List<StructurePiece> pieces = List.of(new PoolElementStructurePiece(new BlockPos(100, 50, 100), new BoundingBox(96, 40, 96, 120, 60, 120), Rotation.CLOCKWISE_90));
        host.level.structureManager().place(new StructureStart(prison, new ChunkPos(6, 6), pieces));
        Vec3 inside = new Vec3(105.0D, 50.0D, 105.0D);
        var structureArena = CatalystArenaSettings.get(host.level, "maledictus", inside).orElseThrow();
        assertEquals("auto_structure", structureArena.mode());
        // The pool piece is the origin, and the offset (3, 0, 5) turns a quarter with the structure.
        assertEquals(new Vec3(95.0D, 50.0D, 103.0D), structureArena.center());
        List<String> lines = CatalystArenaSettings.describeStructureAt(host.level, "maledictus", inside).orElseThrow();
        assertEquals("structure=cataclysm:frosted_prison, query=[105, 50, 105], pieces=1, chunk=[6, 6]", lines.get(0));
        assertTrue(lines.contains("root_pool_position=[100, 50, 100]"));

        // A radius of 0.5 is raised to 1.0.
        assertEquals(1.0D, CatalystArenaSettings.setRadius(host.server, "maledictus", 0.5D).radius());
        // Type names are stored lower-case.
        assertEquals("box", CatalystArenaSettings.setType(host.server, "maledictus", "BOX").type());
        var origin = CatalystArenaSettings.setOrigin(host.server, "maledictus", new Vec3(100.0D, 19.0D, 200.0D));
        assertEquals("relative_origin", origin.mode());
        // Relative to the origin with no rotation: (100, 19, 200) + (-5, 0, 3) = (95, 19, 203).
        assertEquals(new Vec3(95.0D, 19.0D, 203.0D), CatalystArenaSettings.setCenterOffset(host.server, "maledictus", new Vec3(-5.0D, 0.0D, 3.0D)).center());
        // Rotation 5 acts as one quarter turn: (-5, 0, 3) becomes (-3, 0, -5), so the center is
        // (97, 19, 195).
        assertEquals(new Vec3(97.0D, 19.0D, 195.0D), CatalystArenaSettings.setRotation(host.server, "maledictus", 5).center());
        var moved = CatalystArenaSettings.setCenterOffsetFromActualCenter(host.level, "maledictus", Vec3.ZERO, new Vec3(95.0D, 19.0D, 203.0D));
        // Working back from the wanted center (95, 19, 203) under that quarter turn gives the
        // offset (3, 0, 5), since (3, 0, 5) turns to (-5, 0, 3).
        assertEquals(new Vec3(3.0D, 0.0D, 5.0D), moved.centerOffset());
        var manual = CatalystArenaSettings.setCenter(host.server, "maledictus", new Vec3(1.0D, 2.0D, 3.0D));
        assertEquals("manual_center", manual.mode());
        var resolved = CatalystArenaSettings.get(host.level, "maledictus", inside).orElseThrow();
        // The manual center holds even inside the structure, and the earlier type and radius stay.
        assertEquals(List.of(new Vec3(1.0D, 2.0D, 3.0D), "box", 1.0D, "manual_center"), List.of(resolved.center(), resolved.type(), resolved.radius(), resolved.mode()));
    }

    /**
     * Boss files are overlaid on default.json; a broken or empty boss file falls back to the
     * default, and with no server the built-in 88% applies.
     */
    @Test
    void phaseConfigOverlaysBossFilesOnTheDefaultAndFallsBack() throws IOException {
        pack("catalyst_phases/default.json", "{\"threshold_percent\": 60, \"messages\": {\"challenger_appears\": \"Default hello\"}}");
        pack("catalyst_phases/ignis.json", "{\"threshold_percent\": 50}");
        pack("catalyst_phases/scylla.json", "{ broken");
        pack("catalyst_phases/maledictus.json", "");
        pack("catalyst_phases/ender_guardian.json", "{\"support_mobs\": {\"enabled\": true}}");
        // Ignis's 50% is 150, so a 160 hit from 300 stops at 150; the notice text comes from the
        // default file.
        host.hit(alex, ignis, 160.0F);
        assertEquals(150.0F, ignis.getHealth());
        assertEquals(List.of("Default hello"), notices(alex));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The warnings are read from System.err, captured here and restored in finally.
        System.setErr(new PrintStream(log, true));
        try {
            PathfinderMob scylla = host.spawn(CatalystHost.scylla, 20.0D, 20.0D);
            host.hit(blair, scylla, 160.0F);
            // The broken scylla.json falls back to the default 60%, which is 180 of 300.
            assertEquals(180.0F, scylla.getHealth());
            assertEquals(60.0D, CatalystPhaseConfigLoader.load(host.server, "maledictus").thresholdPercent());
            assertEquals(88.0D, CatalystPhaseConfigLoader.load(null, "ignis").thresholdPercent());
            // Enabled support mobs with no spawn zones only log a warning.
            CatalystPhaseConfigLoader.load(host.server, "ender_guardian");
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Failed to read CobbleCatalyst phase config: cobblecatalyst:catalyst_phases/scylla.json"));
        assertTrue(log.toString().contains("'ender_guardian' has support mobs enabled but no valid spawn zones."));
    }

    /**
     * The trainer loses horizontal motion each tick, cannot be pushed, turns to face a nearby
     * player, saves its variant, and stays when every player is far away.
     */
    @Test
    void trainerStaysPutFacesAPlayerKeepsItsVariantAndNeverDespawns() {
        lock(ignis, alex);
        CatalystTrainerEntity trainer = host.trainers().get(0);
        trainer.setDeltaMovement(0.5D, -0.1D, 0.5D);
        host.tick(1);
        // Horizontal motion is zeroed while the -0.1 falling motion is kept.
        assertEquals(new Vec3(0.0D, -0.1D, 0.0D), trainer.getDeltaMovement());
        trainer.push(alex);
        assertFalse(trainer.isPushable());
        assertEquals(new Vec3(0.0D, -0.1D, 0.0D), trainer.getDeltaMovement());
        trainer.setDeltaMovement(Vec3.ZERO);
        // Blair one block toward +z makes the trainer face yaw 0.
        blair.setPos(trainer.getX(), trainer.getY(), trainer.getZ() + 1.0D);
        host.tick(1);
        assertEquals(0.0F, trainer.getYRot(), 0.001F);
        trainer.setVariant(CatalystTrainerEntity.Variant.FEMALE);
        CatalystTrainerEntity loaded = CatalystEntityTypes.CATALYST_TRAINER.get().create(host.level);
        // A save-and-load round trip keeps the FEMALE variant.
        loaded.load(trainer.saveWithoutId(new CompoundTag()));
        assertEquals(CatalystTrainerEntity.Variant.FEMALE, loaded.variant());
        alex.setPos(300.0D, 64.0D, 0.0D);
        blair.setPos(300.0D, 64.0D, 0.0D);
        host.tick(1);
        assertFalse(trainer.isRemoved());
    }

    /**
     * A notice sent with duration 40 is still drawn after 40 ticks and is gone after 41.
     */
    @Test
    void noticeTravelsToTheClientAndDrawsUntilItExpires() {
        PacketDistributor.sendToPlayer(alex, new CatalystNoticePayload("Hold the line", 40));
        host.tick(40);
        GuiGraphics frame = CatalystHost.drawGui(480);
        assertEquals(1, frame.drawnStrings.size());
        GuiGraphics.DrawnString text = frame.drawnStrings.get(0);
        // 480 / 1.45 is about 331 units; the text is 78 wide, so it starts at about 126.
        assertEquals(List.of("Hold the line", 126, 30, 1.45F), List.of(text.text(), text.x(), text.y(), text.scaleX()));
        host.tick(1);
        assertTrue(CatalystHost.drawGui(480).drawnStrings.isEmpty());
    }

    /**
     * For each variant, the renderer uses that variant's texture and draws the baked layer whose
     * name contains _<variant> and no other.
     */
    @Test
    void trainerRendersWithItsVariantsModelAndTexture() {
        for (CatalystTrainerEntity.Variant variant : CatalystTrainerEntity.Variant.values()) {
            CatalystTrainerEntity trainer = CatalystEntityTypes.CATALYST_TRAINER.get().create(host.level);
            trainer.setVariant(variant);
            EntityRendererProvider.Context context = CatalystHost.rendererContext();
            EntityRenderer<CatalystTrainerEntity> renderer = CatalystHost.trainerRenderer(context);
            CatalystHost.render(renderer, trainer);
            String name = variant.name().toLowerCase();
            assertEquals("cobblecatalyst:textures/entity/catalyst_trainer_" + name + ".png", renderer.lastTexture.toString());
            for (Map.Entry<ModelLayerLocation, ModelPart> layer : context.bakedLayers.entrySet()) {
                assertEquals(layer.getKey().toString().contains("_" + name), layer.getValue().drawCount > 0, layer.getKey().toString());
            }
        }
    }

    /**
     * Boss lookups can skip or require a lock, and the lock state and participant snapshot report
     * what was recorded at lock time.
     */
    @Test
    void lookupsFindBossesLocksAndParticipants() {
        PathfinderMob scylla = host.spawn(CatalystHost.scylla, 0.0D, 12.0D);
        lock(ignis, alex);
        Vec3 alexPosition = alex.position();
        // Scylla at (0, 12) is 4 blocks from alex at (0, 8), nearer than Ignis at 8 blocks;
        // requiring a lock picks Ignis.
        assertSame(scylla, CatalystBossLocks.findNearestSupportedBoss(host.level, alexPosition, 32.0D, false).orElseThrow());
        assertSame(ignis, CatalystBossLocks.findNearestSupportedBoss(host.level, alexPosition, 32.0D, true).orElseThrow());
        assertTrue(CatalystBossLocks.findNearestSupportedBoss(host.level, new Vec3(200.0D, 64.0D, 200.0D), 32.0D, false).isEmpty());
        CatalystBossLocks.LockState lock = CatalystBossLocks.getLock(ignis).orElseThrow();
        // Threshold health 264 is 88% of the 300 max health at lock time.
        assertEquals(List.of(264.0F, 300.0F, 88.0D), List.of(lock.thresholdHealth(), lock.maxHealthAtLock(), lock.thresholdPercent()));
        assertEquals(CatalystBossLocks.IGNIS_ID, lock.entityType());
        assertTrue(CatalystBossLocks.getLock(scylla).isEmpty());
        CatalystParticipants.ParticipantSnapshot snapshot = CatalystParticipants.snapshot(ignis);
        // Both players are in the arena, but alex alone attacked and is chosen to battle; the
        // scaling count is 2.
        assertEquals(List.of("Alex", "Blair"), snapshot.arenaPlayerNames());
        assertEquals(List.of("Alex"), snapshot.recentAttackerNames());
        assertSame(alex, snapshot.selectedBattler());
        assertEquals(2, snapshot.scalingCount());
    }

}
