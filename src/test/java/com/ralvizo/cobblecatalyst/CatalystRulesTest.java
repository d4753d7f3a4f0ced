/*
 * Tests the catalyst rules against a game host and fixtures supplied by CatalystGameTest: host,
 * the Ignis boss, the players Alex and Blair, and the helpers pack, lock, messages and last.
 * Config and trainer-factory cases parse inline JSON through a shared Gson and read the resulting
 * records directly. World cases first write phase or trainer files with pack and lock a boss for a
 * player with lock. They then drive hits, ticks, right-clicks, player removals and commands
 * through host, and check health, lock state, spawned entities and chat lines.
 */
package com.ralvizo.cobblecatalyst;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gitlab.srcmc.rctapi.api.models.PokemonModel;
import com.google.gson.Gson;
import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;
import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfig;
import com.ralvizo.cobblecatalyst.entity.CatalystTrainerEntity;
import com.ralvizo.cobblecatalyst.example.CatalystHost;
import com.ralvizo.cobblecatalyst.network.CatalystNoticePayload;
import com.ralvizo.cobblecatalyst.phase.CatalystArenaSettings;
import com.ralvizo.cobblecatalyst.phase.CatalystParticipants;
import com.ralvizo.cobblecatalyst.phase.CatalystTrainerManager;
import com.ralvizo.cobblecatalyst.registry.CatalystEntityTypes;
import com.ralvizo.cobblecatalyst.trainer.CatalystTrainerDataLoader;
import com.ralvizo.cobblecatalyst.trainer.CatalystTrainerFactory;
import com.ralvizo.cobblecatalyst.trainer.CatalystTrainerLevelResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on, related cases grouped. */
class CatalystRulesTest extends CatalystGameTest {
    /**
     * Shared parser, so the JSON strings below use the snake_case keys that the config and trainer
     * records read.
     */
    static final Gson GSON = new Gson();

    /**
     * Parses a phase config from inline JSON; any clamping or defaulting the tests expect is
     * already applied to what this returns, so "{}" yields the full default set.
     */
    static CatalystPhaseConfig config(String json) {
        return GSON.fromJson(json, CatalystPhaseConfig.class);
    }

    @Test
    void phaseConfigDefaultsClampsMergeAndLastMatchingScalingRows() {
        CatalystPhaseConfig defaults = config("{}");
        assertEquals(List.of(88.0D, 64.0D, 1200, 600, "phase_1"), List.of(defaults.thresholdPercent(), defaults.arenaRadius(),
                defaults.phaseTimeoutTicks(), defaults.phaseTimeoutWarningTicks(), defaults.phaseId()));
        assertTrue(defaults.lossPenalty().enabled() && !defaults.supportMobs().enabled());
        // The threshold is held between 1 and 99, so 150 comes back as 99 and 0 as 1.
        assertEquals(99.0D, config("{\"threshold_percent\": 150}").thresholdPercent());
        assertEquals(1.0D, config("{\"threshold_percent\": 0}").thresholdPercent());
        // The warning never exceeds the timeout: the default 600 warning becomes 400 under a 400
        // tick timeout, and a zero timeout forces it to 0 even when 100 is asked.
        assertEquals(400, config("{\"phase_timeout_ticks\": 400}").phaseTimeoutWarningTicks());
        assertEquals(0, config("{\"phase_timeout_ticks\": 0, \"phase_timeout_warning_ticks\": 100}").phaseTimeoutWarningTicks());
        // The first zone's type is trimmed and lower-cased, and circle is read as disc; an inner
        // radius of 15 is cut to the radius of 10, and the two-element offset becomes three zeros.
        CatalystPhaseConfig.SpawnZoneData zone = config("{\"support_mobs\": {\"interval_decay_per_spawn\": 5, \"spawn_zones\": ["
                + "{\"type\": \" Circle \", \"radius\": 10, \"inner_radius\": 15, \"center_offset\": [1, 2]}, {\"type\": \"hex\"}]}}").supportMobs().spawnZones().get(0);
        assertEquals(List.of("disc", 10.0D), List.of(zone.type(), zone.innerRadius()));
        assertArrayEquals(new double[] {0.0D, 0.0D, 0.0D}, zone.centerOffset());
        // A zone of unknown type such as hex is dropped while square is kept, leaving one zone.
        assertEquals(1, config("{\"support_mobs\": {\"spawn_zones\": [{\"type\": \"hex\"}, {\"type\": \"square\"}]}}").supportMobs().spawnZones().size());
        // A decay of 5 per spawn is capped at 1.0.
        assertEquals(1.0D, config("{\"support_mobs\": {\"interval_decay_per_spawn\": 5}}").supportMobs().intervalDecayPerSpawn());

        // Base config for the merge checks, with two messages and two scaling rows.
        CatalystPhaseConfig base = config("{\"threshold_percent\": 60, \"messages\": {\"timeout_loss\": \"Base bye\", \"challenger_appears\": \"Base hi\"},"
                + " \"intermission_scaling\": [{\"min_players\": 1, \"trainer_count\": 1}, {\"min_players\": 3, \"trainer_count\": 3}]}");
        // The override sets one message and an empty scaling list. Fields it leaves unset keep the
        // base value, the message it sets wins, and its empty list replaces the base rows instead
        // of falling back to them.
        CatalystPhaseConfig merged = base.mergedWith(config("{\"messages\": {\"challenger_appears\": \"Boss hi\"}, \"intermission_scaling\": []}"));
        assertEquals(List.of(60.0D, "Boss hi", "Base bye"), List.of(merged.thresholdPercent(), merged.messages().challengerAppears(), merged.messages().timeoutLoss()));
        assertTrue(merged.intermissionScaling().isEmpty());
        // A blank message in the override does not keep the base text; it yields the built-in line
        // instead.
        assertEquals("The challenger has left.", base.mergedWith(config("{\"messages\": {\"timeout_loss\": \"\"}}")).messages().timeoutLoss());

        // Five players match both base rows, and the later row, with three trainers, is the one
        // used.
        assertEquals(3, base.scalingForParticipants(5).trainerCount());
        // Rows in reverse order: the min-1 row comes last and also matches 5 players, so it beats
        // the min-3 row. Its mob scaling is 2 plus 3 for each of the four players past one, which
        // gives 14.
        CatalystPhaseConfig reversed = config("{\"intermission_scaling\": [{\"min_players\": 3, \"trainer_count\": 3},"
                + " {\"min_players\": 1, \"trainer_count\": 1, \"mob_scaling_players\": 2, \"mob_scaling_players_per_extra_player\": 3}]}");
        assertEquals(new CatalystPhaseConfig.IntermissionScaling(1, 14), reversed.scalingForParticipants(5));
        // With no intermission_scaling, the trainer_objectives rows are used: 4 players match only
        // the min-2 row, which gives two trainers.
        assertEquals(new CatalystPhaseConfig.IntermissionScaling(2, 4), config("{\"trainer_objectives\": {\"default_count\": 1,"
                + " \"scaling\": [{\"min_players\": 2, \"trainer_count\": 2}, {\"min_players\": 6, \"trainer_count\": 5}]}}").scalingForParticipants(4));
    }

    /**
     * Builds trainer data with two Pokémon, onix at 12 and steelix at 14, and splices the given
     * level_scaling JSON in as written.
     */
    static CatalystTrainerDataLoader.TrainerData trainer(String scaling) {
        return GSON.fromJson("{\"pokemon\": [{\"species\": \"onix\", \"level\": 12}, {\"species\": \"steelix\", \"level\": 14}],"
                + " \"level_scaling\": " + scaling + "}", CatalystTrainerDataLoader.TrainerData.class);
    }

    /**
     * Runs the factory with an optional automatic level and returns the team's levels in order;
     * orElseThrow fails the test if no trainer is built.
     */
    static List<Integer> levels(CatalystTrainerDataLoader.TrainerData data, Optional<Integer> autoLevel) {
        return CatalystTrainerFactory.create(data, autoLevel).orElseThrow().getTeam().stream().map(PokemonModel::getLevel).toList();
    }

    @Test
    void trainerFactoryLevelsFromAutoFixedOrDataWithTheFinalBonusClamped() {
        // An auto level of 30 sets each member to 30, and the final one gets the +5 bonus, making
        // 35.
        assertEquals(List.of(30, 35), levels(trainer("{\"final_pokemon_bonus\": 5}"), Optional.of(30)));
        // Levels are capped at 100, so an auto level of 150 gives 100 for both.
        assertEquals(List.of(100, 100), levels(trainer("{}"), Optional.of(150)));
        // Without an auto level, the data's own 12 and 14 stand.
        assertEquals(List.of(12, 14), levels(trainer("{}"), Optional.empty()));
        // Fixed mode ignores the auto 30: the first gets 98, and the last gets 98 + 5 = 103,
        // clamped to 100.
        assertEquals(List.of(98, 100), levels(trainer("{\"mode\": \"fixed\", \"fixed_level\": 98, \"final_pokemon_bonus\": 5}"), Optional.of(30)));
        // pokemon_data mode ignores both the auto level and the bonus.
        assertEquals(List.of(12, 14), levels(trainer("{\"mode\": \"pokemon_data\", \"final_pokemon_bonus\": 5}"), Optional.of(30)));
        // Data with no team builds no trainer at all.
        assertTrue(CatalystTrainerFactory.create(GSON.fromJson("{}", CatalystTrainerDataLoader.TrainerData.class), Optional.of(30)).isEmpty());
        // A team may also come from the builds list, and display_name becomes the trainer's name.
        assertEquals("Trainer", CatalystTrainerFactory.create(GSON.fromJson("{\"display_name\": \"Trainer\", \"builds\": [{\"pokemon\": [{\"species\": \"onix\"}]}]}",
                CatalystTrainerDataLoader.TrainerData.class), Optional.empty()).orElseThrow().getName().toString());
    }

    @Test
    void levelResolverTakesTheHighestMidpointOfAverageAndHighest() {
        // With Alex and Blair near Ignis, the resolved level is 40.
        assertEquals(OptionalInt.of(40), CatalystTrainerLevelResolver.resolve(host.server, CatalystParticipants.snapshot(ignis)));
        // Moving Alex and Blair out to z 300 keeps them out of the next snapshot.
        alex.setPos(0.0D, 64.0D, 300.0D);
        blair.setPos(0.0D, 64.0D, 300.0D);
        ServerPlayer halves = host.addPlayer("Halves", 0.0D, 4.0D, 9, 11);
        // Empty is added with no levels and does not pull the average down; counted as zero, it
        // would lower the result below 11.
        host.addPlayer("Empty", 0.0D, 5.0D);
        // Levels 9 and 11 average 10 with 11 the highest: 10.5 rounds up.
        assertEquals(OptionalInt.of(11), CatalystTrainerLevelResolver.resolve(host.server, CatalystParticipants.snapshot(ignis)));
        // Once Halves is also moved away, only Empty is near, and a party with no levels gives no
        // result.
        halves.setPos(0.0D, 64.0D, 300.0D);
        assertEquals(OptionalInt.empty(), CatalystTrainerLevelResolver.resolve(host.server, CatalystParticipants.snapshot(ignis)));
    }

    @Test
    void onlyTheCrossingHitIsCaught() {
        // The 36 damage hit lands in full, leaving 264, and because it crosses the threshold it
        // locks Ignis.
        host.hit(alex, ignis, 36.0F);
        assertEquals(264.0F, ignis.getHealth());
        assertTrue(CatalystBossLocks.isLocked(ignis));
        // Scylla is set to 200 before it is hit, so its 20 damage hit lowers it to 180 without
        // crossing, and no lock follows.
        PathfinderMob scylla = host.spawn(CatalystHost.scylla, 20.0D, 20.0D);
        scylla.setHealth(200.0F);
        host.hit(alex, scylla, 20.0F);
        assertEquals(180.0F, scylla.getHealth());
        assertFalse(CatalystBossLocks.isLocked(scylla));
    }

    @Test
    void arenaResolvesFromExportedCornerStructureAnchorOrManualCentre() throws IOException {
        pack("catalyst_phases/the_harbinger.json", "{\"support_mobs\": {\"spawn_zones\": [{\"absolute_center\": [110, 20, 210], \"northwest_bottom_corner\": [100, 19, 200]}]}}");
        // The boss name is matched after trimming and lower-casing, so "The_Harbinger " finds
        // the_harbinger.json; a zone with both an absolute centre and a corner puts the arena in
        // absolute_sample mode.
        CatalystArenaSettings.ArenaSettings exported = CatalystArenaSettings.get(host.server, "The_Harbinger ").orElseThrow();
        // Centre minus corner gives the offset (10, 1, 10); the harbinger's shift adds (0.5, 0, 0.5).
        assertEquals(List.of(new Vec3(110.5D, 20.0D, 210.5D), "absolute_sample", new Vec3(10.0D, 1.0D, 10.0D)),
                List.of(exported.center(), exported.mode(), exported.centerOffset()));

        pack("catalyst_phases/ender_guardian.json", "{\"support_mobs\": {\"spawn_zones\": [{\"center_offset\": [3, 0, 5]}]}}");
        Structure citadel = host.server.registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE)
                .register(ResourceLocation.fromNamespaceAndPath("cataclysm", "ruined_citadel"), new Structure());
        host.level.structureManager().place(new StructureStart(citadel, new ChunkPos(-3, 2),
                List.of(new StructurePiece(new BoundingBox(-48, 20, 32, -20, 50, 60), Rotation.COUNTERCLOCKWISE_90))));
        // A structure start near the given position makes the arena follow that structure in
        // auto_structure mode, using the structure's chunk origin and rotation.
        CatalystArenaSettings.ArenaSettings anchored = CatalystArenaSettings.get(host.level, "ender_guardian", new Vec3(-30.0D, 30.0D, 40.0D)).orElseThrow();
        // Chunk (-3, 2) starts at block (-48, 32), with the guardian's fixed Y of 31; three turns take (3, 0, 5) to (5, 0, -3).
        assertEquals(List.of(new Vec3(-43.0D, 31.0D, 29.0D), "auto_structure", 3), List.of(anchored.center(), anchored.mode(), anchored.rotationQuarterTurns()));
        assertEquals(new BoundingBox(-48, 20, 32, -20, 50, 60), anchored.structureBounds());
        // From a point 300 blocks away no structure is found, so the settings carry no structure
        // bounds.
        assertTrue(CatalystArenaSettings.get(host.level, "ender_guardian", new Vec3(300.0D, 30.0D, 300.0D)).orElseThrow().structureBounds() == null);

        pack("catalyst_phases/netherite_monstrosity.json", "{\"support_mobs\": {\"spawn_zones\": [{\"northwest_bottom_corner\": [0, 10, 0]}]}}");
        // A manual centre overrides the corner given in the phase file.
        CatalystArenaSettings.setCenter(host.server, "netherite_monstrosity", new Vec3(7.0D, 8.0D, 9.0D));
        assertEquals(new Vec3(7.0D, 8.0D, 9.0D), CatalystArenaSettings.get(host.level, "netherite_monstrosity", Vec3.ZERO).orElseThrow().center());
        // A point chosen near a structure after a manual centre is kept against the structure's origin and turn.
        Structure smithy = host.server.registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE)
                .register(ResourceLocation.fromNamespaceAndPath("cataclysm", "soul_black_smith"), new Structure());
        host.level.structureManager().place(new StructureStart(smithy, new ChunkPos(12, 12),
                List.of(new PoolElementStructurePiece(new BlockPos(200, 50, 200), new BoundingBox(196, 40, 196, 220, 60, 220), Rotation.CLOCKWISE_90))));
        Vec3 chosen = new Vec3(204.0D, 50.0D, 198.0D);
        assertEquals(chosen, CatalystArenaSettings.setCenterOffsetFromActualCenter(host.level, "netherite_monstrosity", new Vec3(205.0D, 50.0D, 205.0D), chosen).center());
        // The leviathan's shift (1, 4, 0) is not counted twice: the chosen point is the centre.
        pack("catalyst_phases/the_leviathan.json", "{\"support_mobs\": {\"spawn_zones\": [{\"northwest_bottom_corner\": [100, 19, 200]}]}}");
        Vec3 chosenForLeviathan = new Vec3(95.0D, 19.0D, 203.0D);
        assertEquals(chosenForLeviathan, CatalystArenaSettings.setCenterOffsetFromActualCenter(host.level, "the_leviathan", Vec3.ZERO, chosenForLeviathan).center());
        // No phase file is packed for scylla here, and get returns empty.
        assertTrue(CatalystArenaSettings.get(host.server, "scylla").isEmpty());
    }

    @Test
    void uniquePlayersRuleRefusesRepeatWinnersUnlessLifted() throws IOException {
        // Ignis needs two trainer wins and keeps the unique-player rule, which is on unless
        // lifted; Scylla needs two wins with the rule lifted.
        pack("catalyst_phases/ignis.json", "{\"trainer_objectives\": {\"default_count\": 2}}");
        pack("catalyst_phases/scylla.json", "{\"trainer_objectives\": {\"default_count\": 2, \"require_unique_players\": false}}");
        lock(ignis, alex);
        List<CatalystTrainerEntity> trainers = host.trainers();
        // Alex beats the first trainer, and one win of two leaves Ignis locked.
        alex.interactOn(trainers.get(0));
        CatalystHost.endBattle(trainers.get(0), true);
        assertTrue(CatalystBossLocks.isLocked(ignis));
        // Alex then tries the second trainer and is turned away with two chat lines, and a win
        // reported against that trainer is refused.
        alex.interactOn(trainers.get(1));
        List<String> said = messages(alex);
        assertEquals("[CobbleCatalyst] Another player must answer this catalyst.", said.get(said.size() - 2));
        assertTrue(last(said).endsWith("Not now, then."));
        assertFalse(CatalystHost.endBattle(trainers.get(1), true));
        // Releasing Ignis as a loss clears that lock before the Scylla round.
        CatalystBossLocks.releaseLoss(ignis);

        PathfinderMob scylla = host.spawn(CatalystHost.scylla, 20.0D, 20.0D);
        lock(scylla, alex);
        // With the rule lifted, Alex may beat every trainer, and the last win frees Scylla.
        for (CatalystTrainerEntity trainer : host.trainers()) {
            alex.interactOn(trainer);
            assertTrue(CatalystHost.endBattle(trainer, true));
        }
        assertFalse(CatalystBossLocks.isLocked(scylla));
    }

    @Test
    void trainerIdTagsRebuildTheStateOrRightClickSaysWhatIsMissing() throws IOException {
        // Broken JSON for Maledictus phase_1, so loading that trainer data fails.
        pack("catalyst_trainers/maledictus/phase_1.json", "{ broken");
        // A phase tag built from a random id that no running phase holds.
        String missingBoss = "cobblecatalyst_phase_" + UUID.randomUUID() + "_0";
        // Four tag sets: none at all, a phase tag only, that tag with a boss whose data is broken,
        // and a full set naming scylla, index 3 and phase_1.
        List<List<String>> tagSets = List.of(List.of(), List.of(missingBoss), List.of(missingBoss, "cobblecatalyst_boss_maledictus"),
                List.of("cobblecatalyst_phase_" + UUID.randomUUID() + "_3", "cobblecatalyst_boss_scylla", "cobblecatalyst_phaseid_phase_1"));
        CatalystTrainerEntity trainer = null;
        for (List<String> tags : tagSets) {
            // The loop variable keeps the last trainer, the fully tagged one, for the checks after
            // the loop.
            trainer = CatalystEntityTypes.CATALYST_TRAINER.get().create(host.level);
            trainer.addTag(CatalystTrainerManager.TRAINER_ENTITY_TAG);
            tags.forEach(trainer::addTag);
            host.level.addFreshEntity(trainer);
            blair.interactOn(trainer);
        }
        // The last trainer's state is rebuilt from its tags, and RCT gets it registered again.
        assertTrue(messages(blair).containsAll(List.of("[CobbleCatalyst] Catalyst trainer is missing its trainer id tag.",
                "[CobbleCatalyst] Catalyst trainer phase state is missing.", "[CobbleCatalyst] Catalyst trainer data is missing.", "<Catalyst Trainer> Let's battle!")));
        // The rebuilt trainer has an NPC bound back to this entity.
        assertNotNull(CatalystHost.npc(trainer).getEntity());

        // Tagged as spawned, after a restart: the objective's id has no data of its own, the plain phase id has.
        CatalystTrainerEntity spawned = CatalystEntityTypes.CATALYST_TRAINER.get().create(host.level);
        List.of(CatalystTrainerManager.TRAINER_ENTITY_TAG, "cobblecatalyst_phase_" + UUID.randomUUID() + "_0", "cobblecatalyst_boss_ignis",
                "cobblecatalyst_phaseid_phase_1_1").forEach(spawned::addTag);
        host.level.addFreshEntity(spawned);
        alex.interactOn(spawned);
        // Alex's click still starts a battle from the fallback data.
        assertEquals("<Catalyst Trainer> Let's battle!", last(messages(alex)));
    }

    @Test
    void selectedBattlerLeavingVanishedTrainersAndBossDeathOrUnloadEndThePhase() {
        // Alex is the chosen battler for Ignis: Blair leaving keeps the lock, and Alex leaving
        // ends it.
        lock(ignis, alex);
        host.server.getPlayerList().remove(blair);
        assertTrue(CatalystBossLocks.isLocked(ignis));
        host.server.getPlayerList().remove(alex);
        assertFalse(CatalystBossLocks.isLocked(ignis));

        // Casey is added for the rest of the test, since Alex has left.
        ServerPlayer casey = host.addPlayer("Casey", 0.0D, 8.0D);
        PathfinderMob scylla = host.spawn(CatalystHost.scylla, 20.0D, 20.0D);
        lock(scylla, casey);
        // Discarding a trainer ends the phase within one tick: Scylla is back at 300 health, and
        // Casey takes the loss penalty, left at 12.
        host.trainers().get(0).discard();
        host.tick(1);
        assertEquals(300.0F, scylla.getHealth());
        assertEquals(12.0F, casey.getHealth());

        lock(scylla, casey);
        CatalystTrainerEntity trainer = host.trainers().get(0);
        // Killing the boss also removes its trainer and that trainer's NPC binding, and Casey
        // stays at 12, so no further penalty is applied.
        scylla.kill();
        host.tick(1);
        assertTrue(trainer.isRemoved());
        assertEquals(null, CatalystHost.npc(trainer));
        assertEquals(12.0F, casey.getHealth());

        // The locked boss's chunk unloads, saving it, and later loads it again: it is no longer frozen.
        lock(ignis, casey);
        // The tag is saved while the lock is held; after the entity is removed, the lock is
        // dropped within a tick.
        CompoundTag saved = ignis.saveWithoutId(new CompoundTag());
        host.level.removeEntity(ignis);
        host.tick(1);
        assertFalse(CatalystBossLocks.isLocked(ignis));
        PathfinderMob reloaded = CatalystHost.ignis.create(host.level);
        reloaded.load(saved);
        host.level.addFreshEntity(reloaded);
        host.tick(1);
        // Loaded from that tag, the boss has its AI back and can be hurt again.
        assertFalse(reloaded.isNoAi() || reloaded.isInvulnerable());
    }

    @Test
    void timeoutWaitsWhileSomeoneBattles() throws IOException {
        // A timeout of 10 ticks, well under the 50 ticked below.
        pack("catalyst_phases/ignis.json", "{\"phase_timeout_ticks\": 10}");
        lock(ignis, alex);
        // Alex starting a battle holds off the timeout, so Ignis is still locked after five
        // timeout lengths.
        alex.interactOn(host.trainers().get(0));
        host.tick(50);
        assertTrue(CatalystBossLocks.isLocked(ignis));
    }

    @Test
    void commandFailuresSayWhy() {
        // Far is opped so the command is allowed, and stands 300 blocks away, beyond the 96 block
        // search.
        ServerPlayer far = host.addPlayer("Far", 300.0D, 0.0D);
        host.server.getPlayerList().op(far.getGameProfile());
        CommandSourceStack farSource = far.createCommandSourceStack();
        // This first try comes before any lock and the second after Ignis is locked; both fail the
        // same way at that distance.
        host.server.getCommands().performPrefixedCommand(farSource, "/cobblecatalyst admin force_loss");
        lock(ignis, alex);
        host.server.getCommands().performPrefixedCommand(farSource, "/cobblecatalyst admin force_loss");
        CommandSourceStack console = host.server.createCommandSourceStack();
        // The console runs cover the unnamed and named forms; neither failure changes the Ignis
        // lock.
        host.server.getCommands().performPrefixedCommand(console, "/cobblecatalyst admin force_loss");
        host.server.getCommands().performPrefixedCommand(console, "/cobblecatalyst admin force_loss Alex");
        assertEquals(List.of("[CobbleCatalyst] No locked Catalyst boss was found within 96 blocks.", "[CobbleCatalyst] No locked Catalyst boss was found within 96 blocks."),
                farSource.failures.stream().map(message -> message.getString()).toList());
        assertEquals(List.of("[CobbleCatalyst] This command must be run by a player.", "[CobbleCatalyst] No locked Catalyst boss was found."),
                console.failures.stream().map(message -> message.getString()).toList());
        assertTrue(CatalystBossLocks.isLocked(ignis));
    }

    @Test
    void supportMobsComeAtADecayingPlayerScaledIntervalUpToTheCap() throws IOException {
        // Two players with one extra raise the cap, and the only zone is a box reaching 12 blocks
        // each way from the origin at y 64.
        pack("catalyst_phases/ignis.json", "{\"support_mobs\": {\"enabled\": true, \"min_players\": 1, \"start_delay_ticks\": 3,"
                + " \"initial_interval_ticks\": 40, \"minimum_interval_ticks\": 10, \"interval_decay_per_spawn\": 0.5, \"max_alive\": 3,"
                + " \"player_scaling\": {\"interval_multiplier_per_extra_player\": 0.5, \"max_alive_per_extra_player\": 1},"
                + " \"entries\": [{\"entity\": \"minecraft:zombie\", \"weight\": 1}],"
                + " \"spawn_zones\": [{\"type\": \"box\", \"absolute_center\": [0, 64, 0], \"min_offset\": [-12, 0, -12], \"max_offset\": [12, 0, 12]}]}}");
        lock(ignis, alex);
        // Records each tick on which the support mob count rose.
        List<Integer> spawnTicks = new ArrayList<>();
        // Eighty ticks would allow more spawns than four, so the list stopping at four shows the
        // cap holding.
        for (int tick = 1; tick <= 80; tick++) {
            int before = supportMobs().size();
            host.tick(1);
            if (supportMobs().size() > before) {
                spawnTicks.add(tick);
            }
        }
        // Two players halve each interval: 40 decays to 20 (next in 10), then to the minimum 10
        // (next in 10, floored); the cap is 3 + 1 for the second player.
        assertEquals(List.of(3, 13, 23, 33), spawnTicks);
        // Each mob sits inside the box, allowing half a block past ±12.
        for (Mob mob : supportMobs()) {
            assertTrue(Math.abs(mob.getX()) <= 12.5D && Math.abs(mob.getZ()) <= 12.5D);
        }
    }

    @Test
    void noticePayloadCodecWritesTextThenVarIntDuration() {
        // The codec writes the text with its length, 2, then 300 as a VarInt: the low seven bits,
        // 44, with the continuation bit set give 0xAC, and 300 >> 7 gives 2.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        CatalystNoticePayload.STREAM_CODEC.encode(buffer, new CatalystNoticePayload("Hi", 300));
        assertArrayEquals(new byte[] {2, 'H', 'i', (byte) 0xAC, 0x02}, buffer.toByteArray());
        // Decoding the same buffer gives back an equal payload.
        assertEquals(new CatalystNoticePayload("Hi", 300), CatalystNoticePayload.STREAM_CODEC.decode(buffer));
    }

}
