/*
 * Resolves a boss's arena settings (shape type, centre, radii, origin and rotation) from three
 * sources: the first spawn zone of its phase config, the cataclysm structure found at a reference
 * position, and per-boss overrides. get first picks an origin and rotation: an origin override,
 * else an anchor derived from the matched structure, else the zone's exported corner. It then
 * places the centre at that origin plus the local centre offset turned by the rotation, plus a
 * per-boss shift. The setters write into the static OVERRIDES map, and several of them re-run get
 * so the returned value reflects the change. describeStructureAt turns the matched structure's
 * pieces into text lines for inspection.
 */
package com.ralvizo.cobblecatalyst.phase;

import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfig;
import com.ralvizo.cobblecatalyst.config.CatalystPhaseConfigLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;

public final class CatalystArenaSettings {
    /**
     * One mutable ArenaOverride per normalized boss id, shared by every caller. A null field in an
     * override means the config or structure value is used instead.
     */
    private static final Map<String, ArenaOverride> OVERRIDES = new ConcurrentHashMap<>();

    // Boss ids mapped to their cataclysm structure paths, resolved through the server's
    // Structure registry.
    private static final Map<String, String> STRUCTURES_BY_BOSS = Map.ofEntries(
        Map.entry("ignis", "burning_arena"),
        Map.entry("netherite_monstrosity", "soul_black_smith"),
        Map.entry("the_harbinger", "ancient_factory"),
        Map.entry("the_leviathan", "sunken_city"),
        Map.entry("ender_guardian", "ruined_citadel"),
        Map.entry("maledictus", "frosted_prison"),
        Map.entry("ancient_remnant", "cursed_pyramid"),
        Map.entry("scylla", "acropolis")
    );

    // Per-boss shifts added to the derived arena centre unless a manual centre is set.
    private static final Map<String, Vec3> WORLD_CENTER_ADJUSTMENTS = Map.of(
        "the_harbinger", new Vec3(0.5D, 0.0D, 0.5D),
        "the_leviathan", new Vec3(1.0D, 4.0D, 0.0D),
        "ancient_remnant", new Vec3(1.0D, 0.0D, 0.0D),
        "scylla", new Vec3(1.0D, 0.0D, 1.0D)
    );

    /**
     * Rules that replace the default structure origin (the first pool piece) for the listed
     * bosses. CHUNK_MIN_FIXED_Y uses the start chunk's corner with a set Y. The ancient_remnant
     * rule subtracts (0, -39, 0), so the origin sits 39 blocks above the first piece's locator.
     */
    private static final Map<String, CustomAnchorRule> CUSTOM_ANCHORS = Map.of(
        "the_leviathan", new CustomAnchorRule(CustomAnchorType.CHUNK_MIN_FIXED_Y, 19, Vec3.ZERO),
        "ancient_remnant", new CustomAnchorRule(
            CustomAnchorType.FIRST_PIECE_MINUS_OFFSET,
            0,
            new Vec3(0.0D, -39.0D, 0.0D)
        ),
        "ignis", new CustomAnchorRule(CustomAnchorType.CHUNK_MIN_FIXED_Y, 21, Vec3.ZERO),
        "ender_guardian", new CustomAnchorRule(CustomAnchorType.CHUNK_MIN_FIXED_Y, 31, Vec3.ZERO)
    );

    /**
     * Static helpers only; never instantiated.
     */
    private CatalystArenaSettings() {
    }

    /**
     * With no level and no position, findStructure returns empty, so this form never uses a
     * structure anchor. The origin comes only from an override or the exported corner.
     */
    public static Optional<ArenaSettings> get(MinecraftServer server, String bossId) {
        return get(server, null, bossId, null);
    }

    /**
     * Unlike the server form, this one can match a structure at referencePosition and anchor the
     * arena to it.
     */
    public static Optional<ArenaSettings> get(
        ServerLevel level,
        String bossId,
        Vec3 referencePosition
    ) {
        return get(level.getServer(), level, bossId, referencePosition);
    }

    private static Optional<ArenaSettings> get(
        MinecraftServer server,
        ServerLevel level,
        String bossId,
        Vec3 referencePosition
    ) {
        // A null or blank id becomes "ignis", so each public entry point resolves and stores under
        // the same key.
        String normalizedBossId = normalizeBossId(bossId);
        CatalystPhaseConfig config = CatalystPhaseConfigLoader.load(server, normalizedBossId);
        CatalystPhaseConfig.SupportMobsData supportMobs = config.supportMobs();

        // Without a spawn zone there is nothing to resolve; the setters then build fallback
        // settings themselves.
        if (supportMobs.spawnZones().isEmpty()) {
            return Optional.empty();
        }

        // Only the first spawn zone feeds the arena; any further zones are ignored here.
        CatalystPhaseConfig.SpawnZoneData zone =
            supportMobs.spawnZones().get(0);
        ArenaOverride override = OVERRIDES.get(normalizedBossId);
        CatalystPhaseConfig.OptionalDoubleArray exportedCenter = zone.absoluteCenter();
        CatalystPhaseConfig.OptionalDoubleArray exportedOrigin = zone.northwestBottomCorner();
        // ZERO is used only as the final centre when no origin resolves by any route.
        Vec3 wildArenaCenter = exportedCenter.present()
            ? new Vec3(exportedCenter.x(), exportedCenter.y(), exportedCenter.z())
            : Vec3.ZERO;
        Vec3 fallbackOrigin = exportedOrigin.present()
            ? new Vec3(exportedOrigin.x(), exportedOrigin.y(), exportedOrigin.z())
            : null;
        // An override offset replaces the zone's offset entirely; the two are not summed.
        Vec3 wildCenterOffset = override != null && override.centerOffset() != null
            ? override.centerOffset()
            : centerOffset(zone, wildArenaCenter, fallbackOrigin);
        // The structure lookup is skipped when a manual centre or origin override exists, because
        // either one takes precedence over the anchor.
        Optional<StructureArenaAnchor> structureAnchor = override != null
            && (override.center() != null || override.origin() != null)
            ? Optional.empty()
            : findStructureAnchor(level, normalizedBossId, referencePosition);

        // Precedence for the origin: override, then the structure anchor (applied just below),
        // then the exported corner, which may be null.
        Vec3 arenaOrigin = override != null && override.origin() != null
            ? override.origin()
            : fallbackOrigin;
        // A matched structure anchor replaces this value, so a rotation override only shows when
        // no structure is matched or the lookup is skipped.
        int rotationQuarterTurns = override != null && override.rotationQuarterTurns() != null
            ? override.rotationQuarterTurns()
            : 0;
        // The later checks overwrite earlier ones, so the label ranks manual_center above
        // relative_origin, auto_structure and absolute_sample.
        String centerResolution = "absolute_sample";
        if (structureAnchor.isPresent()) {
            StructureArenaAnchor anchor = structureAnchor.get();
            arenaOrigin = anchor.origin();
            rotationQuarterTurns = anchor.rotationQuarterTurns();
            centerResolution = "auto_structure";
        }
        if (override != null && override.origin() != null) {
            centerResolution = "relative_origin";
        }
        if (override != null && override.center() != null) {
            centerResolution = "manual_center";
        }
        // Example: origin (10, 64, 10) with local offset (2, 1, 0) and two quarter turns rotates
        // to (-2, 1, 0), giving (8, 65, 10). For scylla the shift below then yields (9, 65, 11).
        Vec3 resolvedCenter = arenaOrigin != null
            ? arenaOrigin.add(rotateOffset(wildCenterOffset, rotationQuarterTurns))
            : wildArenaCenter;
        // A manual centre is taken exactly as stored, with no per-boss shift.
        if (override == null || override.center() == null) {
            resolvedCenter = resolvedCenter.add(
                WORLD_CENTER_ADJUSTMENTS.getOrDefault(normalizedBossId, Vec3.ZERO)
            );
        }

        // For type and both radii, an override field beats the zone value. usingRelativeOrigin is
        // true only for an origin override without a manual centre. structureBounds is null when
        // no anchor was used.
        return Optional.of(new ArenaSettings(
            normalizedBossId,
            override != null && override.type() != null ? override.type() : zone.type(),
            override != null && override.center() != null ? override.center() : resolvedCenter,
            override != null && override.radius() != null
                ? override.radius() : zone.radius(),
            override != null && override.innerRadius() != null
                ? override.innerRadius() : zone.innerRadius(),
            arenaOrigin,
            wildCenterOffset,
            rotationQuarterTurns,
            override != null && override.origin() != null && override.center() == null,
            centerResolution,
            structureAnchor.map(StructureArenaAnchor::bounds).orElse(null)
        ));
    }

    /**
     * Radius is clamped to at least 1, so 0.5 becomes 1.0.
     */
    public static ArenaSettings setRadius(
        MinecraftServer server,
        String bossId,
        double radius
    ) {
        String normalizedBossId = normalizeBossId(bossId);
        // The server-only get is used, so current reflects no structure anchor.
        ArenaSettings current = get(server, normalizedBossId)
            .orElse(new ArenaSettings(
                normalizedBossId,
                "disc",
                Vec3.ZERO,
                1.0D,
                0.0D,
                null,
                Vec3.ZERO,
                0,
                false,
                "fallback",
                null
            ));

        ArenaOverride override = overrideFor(normalizedBossId);

        override.radius(Math.max(1.0D, radius));
        // An inner radius override that reaches the new radius is pulled just inside it. Example:
        // inner 3 with radius 2 becomes 1.75; radius 1 gives 0.75.
        if (override.innerRadius() != null
            && override.innerRadius() >= override.radius()) {
            override.innerRadius(Math.max(0.0D, override.radius() - 0.25D));
        }

        // The result is the pre-call settings with only the radius replaced; it is not
        // re-resolved.
        return current.withRadius(override.radius());
    }

    public static ArenaSettings setCenter(
        MinecraftServer server,
        String bossId,
        Vec3 center
    ) {
        String normalizedBossId = normalizeBossId(bossId);
        ArenaSettings current = get(server, normalizedBossId)
            .orElse(new ArenaSettings(
                normalizedBossId,
                "disc",
                Vec3.ZERO,
                1.0D,
                0.0D,
                null,
                Vec3.ZERO,
                0,
                false,
                "fallback",
                null
            ));

        // A stored centre also suppresses the structure lookup and per-boss shift in later get
        // calls.
        overrideFor(normalizedBossId).center(center);

        // withCenter marks the copy as manual_center and not relative to an origin.
        return current.withCenter(center);
    }

    public static ArenaSettings setOrigin(
        MinecraftServer server,
        String bossId,
        Vec3 origin
    ) {
        String normalizedBossId = normalizeBossId(bossId);
        // This fallback already carries the new origin, because it is returned when the config has
        // no spawn zone.
        ArenaSettings current = get(server, normalizedBossId)
            .orElse(new ArenaSettings(
                normalizedBossId,
                "disc",
                Vec3.ZERO,
                1.0D,
                0.0D,
                origin,
                Vec3.ZERO,
                0,
                true,
                "relative_origin",
                null
            ));
        ArenaOverride override = overrideFor(normalizedBossId);

        override.origin(origin);
        // Clearing the manual centre lets the new origin drive the centre; otherwise manual_center
        // would still win.
        override.center(null);

        // get is re-run so the centre is recomputed from the new origin.
        return get(server, normalizedBossId).orElse(current.withOrigin(origin));
    }

    public static ArenaSettings setRotation(
        MinecraftServer server,
        String bossId,
        int quarterTurns
    ) {
        String normalizedBossId = normalizeBossId(bossId);
        ArenaSettings current = get(server, normalizedBossId)
            .orElse(new ArenaSettings(
                normalizedBossId,
                "disc",
                Vec3.ZERO,
                1.0D,
                0.0D,
                null,
                Vec3.ZERO,
                normalizeQuarterTurns(quarterTurns),
                false,
                "fallback",
                null
            ));
        ArenaOverride override = overrideFor(normalizedBossId);

        // Turns are stored reduced to 0..3, so -1 is kept as 3 and 5 as 1.
        override.rotationQuarterTurns(normalizeQuarterTurns(quarterTurns));
        // The centre is cleared so the rotation affects the resolved centre.
        override.center(null);

        return get(server, normalizedBossId)
            .orElse(current.withRotation(normalizeQuarterTurns(quarterTurns)));
    }

    /**
     * The offset is in the structure's unrotated frame; get rotates it by the resolved quarter
     * turns before adding it to the origin.
     */
    public static ArenaSettings setCenterOffset(
        MinecraftServer server,
        String bossId,
        Vec3 centerOffset
    ) {
        String normalizedBossId = normalizeBossId(bossId);
        ArenaSettings current = get(server, normalizedBossId)
            .orElse(new ArenaSettings(
                normalizedBossId,
                "disc",
                Vec3.ZERO,
                1.0D,
                0.0D,
                null,
                centerOffset,
                0,
                false,
                "fallback",
                null
            ));
        ArenaOverride override = overrideFor(normalizedBossId);

        override.centerOffset(centerOffset);
        override.center(null);

        return get(server, normalizedBossId)
            .orElse(current.withCenterOffset(centerOffset));
    }

    /**
     * Inverts the resolution in get: the world offset from the origin, less the per-boss shift, is
     * rotated back by the same quarter turns. Example: actual (95, 19, 203), origin (100, 19, 200),
     * one quarter turn, no shift: world offset (-5, 0, 3) becomes local (3, 0, 5). Without a
     * resolved origin there is nothing to be relative to, so the point is stored as a manual centre
     * instead.
     */
    public static ArenaSettings setCenterOffsetFromActualCenter(
        ServerLevel level,
        String bossId,
        Vec3 referencePosition,
        Vec3 actualCenter
    ) {
        String normalizedBossId = normalizeBossId(bossId);
        // A manual centre is cleared first: it hides the structure anchor, so the offset would be
        // taken against another origin and rotation than the ones get uses afterwards.
        overrideFor(normalizedBossId).center(null);
        // This get may match a structure anchor, since level and position are passed.
        ArenaSettings current = get(level, normalizedBossId, referencePosition)
            .orElse(null);
        // Without a spawn zone or a resolved origin, the point is stored as a manual centre, which
        // setCenter handles.
        if (current == null || current.origin() == null) {
            return setCenter(level.getServer(), normalizedBossId, actualCenter);
        }

        // get adds the per-boss shift to the derived centre, so it is taken off here first.
        Vec3 worldOffset = actualCenter.subtract(current.origin())
            .subtract(WORLD_CENTER_ADJUSTMENTS.getOrDefault(normalizedBossId, Vec3.ZERO));
        // A negative turn count is reduced by floorMod, so undoing one turn rotates by three.
        Vec3 localOffset = rotateOffset(worldOffset, -current.rotationQuarterTurns());
        ArenaOverride override = overrideFor(normalizedBossId);
        override.centerOffset(localOffset);
        override.center(null);

        // Resolving again with the same level and position gives origin + rotated offset + shift,
        // which is actualCenter up to floating-point rounding, as long as the same origin and
        // rotation are found.
        return get(level, normalizedBossId, referencePosition)
            .orElse(current.withCenterOffset(localOffset));
    }

    public static ArenaSettings setType(
        MinecraftServer server,
        String bossId,
        String type
    ) {
        String normalizedBossId = normalizeBossId(bossId);
        ArenaSettings current = get(server, normalizedBossId)
            .orElse(new ArenaSettings(
                normalizedBossId,
                "disc",
                Vec3.ZERO,
                1.0D,
                0.0D,
                null,
                Vec3.ZERO,
                0,
                false,
                "fallback",
                null
            ));
        // Null or blank becomes "disc"; other text is only lower-cased, never checked against
        // known shapes.
        String normalizedType = type == null || type.isBlank()
            ? "disc"
            : type.toLowerCase(Locale.ROOT);
        overrideFor(normalizedBossId).type(normalizedType);

        // Like setRadius, the returned value is a copy of the pre-call settings, not a fresh
        // resolution.
        return current.withType(normalizedType);
    }

    /**
     * Empty when no level or position is given, the boss has no mapped structure, or none is found
     * at the position. Otherwise the lines hold a header, start box, root pool position, first and
     * closest piece, and the first twelve pieces.
     */
    public static Optional<List<String>> describeStructureAt(
        ServerLevel level,
        String bossId,
        Vec3 referencePosition
    ) {
        String normalizedBossId = normalizeBossId(bossId);
        Optional<StructureLookup> lookup =
            findStructure(level, normalizedBossId, referencePosition);
        if (lookup.isEmpty()) {
            return Optional.empty();
        }

        StructureLookup structure = lookup.get();
        StructureStart start = structure.start();
        BoundingBox startBox = start.getBoundingBox();
        List<StructurePiece> pieces = start.getPieces();
        List<String> lines = new ArrayList<>();

        lines.add(
            "structure=cataclysm:" + structure.structurePath()
                + ", query=" + blockText(BlockPos.containing(referencePosition))
                + ", pieces=" + pieces.size()
                + ", chunk=[" + start.getChunkPos().x
                + ", " + start.getChunkPos().z + "]"
        );
        lines.add(
            "start_box min=" + blockText(
                startBox.minX(),
                startBox.minY(),
                startBox.minZ()
            )
                + ", center=" + blockText(startBox.getCenter())
                + ", max=" + blockText(
                startBox.maxX(),
                startBox.maxY(),
                startBox.maxZ()
            )
        );

        firstPoolPiecePosition(start).ifPresent(position ->
            lines.add("root_pool_position=" + blockText(position))
        );

        pieces.stream().findFirst().ifPresent(piece ->
            lines.add("first_piece " + pieceSummary(piece))
        );

        closestPiece(pieces, BlockPos.containing(referencePosition)).ifPresent(piece ->
            lines.add("closest_piece " + pieceSummary(piece))
        );

        // Example: with 15 pieces, lines piece[0]..piece[11] are written, followed by "... 3 more
        // pieces omitted".
        int limit = Math.min(12, pieces.size());
        for (int index = 0; index < limit; index++) {
            lines.add("piece[" + index + "] " + pieceSummary(pieces.get(index)));
        }
        if (pieces.size() > limit) {
            lines.add("... " + (pieces.size() - limit) + " more pieces omitted");
        }

        return Optional.of(lines);
    }

    /**
     * Every setter goes through this, so any setter call leaves an entry for that boss even if it
     * changes nothing.
     */
    private static ArenaOverride overrideFor(String bossId) {
        return OVERRIDES.computeIfAbsent(bossId, ignored -> new ArenaOverride());
    }

    private static String normalizeBossId(String bossId) {
        return bossId == null || bossId.isBlank()
            ? "ignis"
            : bossId.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * An exported offset of exactly (0, 0, 0) counts as unset and is derived from centre minus
     * origin. Example: centre (105, 20, 210) and origin (100, 19, 200) give (5, 1, 10). The zone
     * array must hold at least three values.
     */
    private static Vec3 centerOffset(
        CatalystPhaseConfig.SpawnZoneData zone,
        Vec3 actualCenter,
        Vec3 exportedOrigin
    ) {
        double[] array = zone.centerOffset();
        Vec3 exportedOffset = new Vec3(array[0], array[1], array[2]);

        if (exportedOffset.equals(Vec3.ZERO) && exportedOrigin != null) {
            return actualCenter.subtract(exportedOrigin);
        }

        return exportedOffset;
    }

    /**
     * Turns the offset about the Y axis in quarter steps; Y is never changed. One turn maps (x, z)
     * to (-z, x), so (3, 0, 5) becomes (-5, 0, 3); three turns undo one.
     */
    private static Vec3 rotateOffset(Vec3 offset, int quarterTurns) {
        return switch (normalizeQuarterTurns(quarterTurns)) {
            case 1 -> new Vec3(-offset.z(), offset.y(), offset.x());
            case 2 -> new Vec3(-offset.x(), offset.y(), -offset.z());
            case 3 -> new Vec3(offset.z(), offset.y(), -offset.x());
            default -> offset;
        };
    }

    private static int normalizeQuarterTurns(int quarterTurns) {
        // floorMod keeps results in 0..3 even for negatives: -1 gives 3, 6 gives 2.
        return Math.floorMod(quarterTurns, 4);
    }

    private static Optional<StructureArenaAnchor> findStructureAnchor(
        ServerLevel level,
        String bossId,
        Vec3 referencePosition
    ) {
        return findStructure(level, bossId, referencePosition)
            .map(lookup -> {
                StructureStart start = lookup.start();
                // The arena rotation is the first piece's rotation; with no pieces it is 0.
                int rotationQuarterTurns = start.getPieces().stream()
                    .findFirst()
                    .map(StructurePiece::getRotation)
                    .map(CatalystArenaSettings::quarterTurns)
                    .orElse(0);
                // Origin precedence: the boss's custom rule, then the first pool piece position,
                // then the start box's minimum corner.
                Vec3 origin = customAnchorOrigin(
                        bossId,
                        start,
                        rotationQuarterTurns
                    )
                    .or(() -> firstPoolPiecePosition(start)
                        .map(position -> new Vec3(
                            position.getX(),
                            position.getY(),
                            position.getZ()
                        )))
                    .orElseGet(() -> {
                        BoundingBox bounds = start.getBoundingBox();
                        return new Vec3(bounds.minX(), bounds.minY(), bounds.minZ());
                    });
                // The bounds are the whole start's box, whichever route chose the origin.
                return new StructureArenaAnchor(
                    origin,
                    rotationQuarterTurns,
                    start.getBoundingBox()
                );
            });
    }

    private static Optional<Vec3> customAnchorOrigin(
        String bossId,
        StructureStart start,
        int rotationQuarterTurns
    ) {
        CustomAnchorRule rule = CUSTOM_ANCHORS.get(bossId);
        if (rule == null) {
            return Optional.empty();
        }

        return switch (rule.type()) {
            case CHUNK_MIN_FIXED_Y -> Optional.of(new Vec3(
                start.getChunkPos().getMinBlockX(),
                rule.fixedY(),
                start.getChunkPos().getMinBlockZ()
            ));
            // The offset is rotated like the structure before subtraction. Example: locator (200,
            // 30, 400) minus (0, -39, 0) gives (200, 69, 400); a Y-only offset is unchanged by
            // rotation.
            case FIRST_PIECE_MINUS_OFFSET -> start.getPieces().stream()
                .findFirst()
                .map(piece -> {
                    BlockPos locator = piece.getLocatorPosition();
                    Vec3 offset = rotateOffset(
                        rule.firstPieceOffset(),
                        rotationQuarterTurns
                    );
                    return new Vec3(
                        locator.getX() - offset.x(),
                        locator.getY() - offset.y(),
                        locator.getZ() - offset.z()
                    );
                });
            case BOUNDING_BOX_CENTER_FIXED_Y -> {
                BoundingBox bounds = start.getBoundingBox();
                // The box max is inclusive, hence the +1. Example: min 0 and max 15 give a centre
                // of 8.0.
                yield Optional.of(new Vec3(
                    (bounds.minX() + bounds.maxX() + 1) / 2.0D,
                    rule.fixedY(),
                    (bounds.minZ() + bounds.maxZ() + 1) / 2.0D
                ));
            }
            case RUINED_CITADEL_ORIGIN_FIXED_Y -> {
                List<StructurePiece> pieces = start.getPieces();
                // Fewer than two pieces gives empty, so the pool-piece and box-corner fallbacks
                // are used.
                if (pieces.size() < 2) {
                    yield Optional.empty();
                }
                // The second piece's locator gives the horizontal origin; Y comes from the rule.
                BlockPos originPiece = pieces.get(1).getLocatorPosition();
                yield Optional.of(new Vec3(
                    originPiece.getX(),
                    rule.fixedY(),
                    originPiece.getZ()
                ));
            }
        };
    }

    private static Optional<StructureLookup> findStructure(
        ServerLevel level,
        String bossId,
        Vec3 referencePosition
    ) {
        // Both are needed to query the world; the server-only get passes neither.
        if (level == null || referencePosition == null) {
            return Optional.empty();
        }

        String structurePath = STRUCTURES_BY_BOSS.get(bossId);
        if (structurePath == null) {
            return Optional.empty();
        }

        Registry<Structure> structures =
            level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        ResourceLocation key =
            ResourceLocation.fromNamespaceAndPath("cataclysm", structurePath);
        // Empty when the cataclysm structure id is not in this server's registry.
        Structure structure = structures.get(key);
        if (structure == null) {
            return Optional.empty();
        }

        BlockPos position = BlockPos.containing(referencePosition);
        // First asks for a start with a piece at the position; if that fails, tries the
        // getStructureAt query. An invalid start counts as none.
        StructureStart start =
            level.structureManager().getStructureWithPieceAt(position, structure);
        if (start == null || !start.isValid()) {
            start = level.structureManager().getStructureAt(position, structure);
        }
        if (start == null || !start.isValid()) {
            return Optional.empty();
        }

        return Optional.of(new StructureLookup(structurePath, start));
    }

    /**
     * A null rotation counts as no turn; COUNTERCLOCKWISE_90 equals three clockwise quarter turns.
     */
    private static int quarterTurns(Rotation rotation) {
        if (rotation == null) {
            return 0;
        }

        return switch (rotation) {
            case NONE -> 0;
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
        };
    }

    /**
     * Non-pool pieces are skipped, so the result is the first pool element, which need not be the
     * first piece.
     */
    private static Optional<BlockPos> firstPoolPiecePosition(StructureStart start) {
        return start.getPieces().stream()
            .filter(PoolElementStructurePiece.class::isInstance)
            .map(PoolElementStructurePiece.class::cast)
            .map(PoolElementStructurePiece::getPosition)
            .findFirst();
    }

    private static Optional<StructurePiece> closestPiece(
        List<StructurePiece> pieces,
        BlockPos referencePosition
    ) {
        // Distance is squared, measured from each piece box's centre; an empty list gives empty.
        return pieces.stream().min(Comparator.comparingDouble(piece ->
            piece.getBoundingBox().getCenter().distSqr(referencePosition)
        ));
    }

    private static String pieceSummary(StructurePiece piece) {
        BoundingBox box = piece.getBoundingBox();
        String summary = "class=" + piece.getClass().getSimpleName()
            + ", rotation=" + rotationName(piece.getRotation())
            + ", locator=" + blockText(piece.getLocatorPosition())
            + ", box_min=" + blockText(
            box.minX(),
            box.minY(),
            box.minZ()
        )
            + ", box_center=" + blockText(box.getCenter())
            + ", box_max=" + blockText(
            box.maxX(),
            box.maxY(),
            box.maxZ()
        );

        // Only pool pieces have a pool position to report.
        if (piece instanceof PoolElementStructurePiece poolPiece) {
            summary += ", pool_position=" + blockText(poolPiece.getPosition());
        }

        return summary;
    }

    private static String rotationName(Rotation rotation) {
        return rotation == null ? "none" : rotation.getSerializedName();
    }

    private static String blockText(BlockPos position) {
        return blockText(position.getX(), position.getY(), position.getZ());
    }

    private static String blockText(int x, int y, int z) {
        return "[" + x + ", " + y + ", " + z + "]";
    }

    /**
     * An immutable snapshot; mode holds the centre-resolution label chosen in get, or "fallback"
     * for the setters' defaults.
     */
    public record ArenaSettings(
        String bossId,
        String type,
        Vec3 center,
        double radius,
        double innerRadius,
        Vec3 origin,
        Vec3 centerOffset,
        int rotationQuarterTurns,
        boolean usingRelativeOrigin,
        String mode,
        BoundingBox structureBounds
    ) {
        private ArenaSettings withRadius(double radius) {
            return new ArenaSettings(
                bossId,
                type,
                center,
                radius,
                innerRadius,
                origin,
                centerOffset,
                rotationQuarterTurns,
                usingRelativeOrigin,
                mode,
                structureBounds
            );
        }

        /**
         * A manual centre means origin and offset no longer drive the centre, so the flags are
         * reset.
         */
        private ArenaSettings withCenter(Vec3 center) {
            return new ArenaSettings(
                bossId,
                type,
                center,
                radius,
                innerRadius,
                origin,
                centerOffset,
                rotationQuarterTurns,
                false,
                "manual_center",
                structureBounds
            );
        }

        private ArenaSettings withType(String type) {
            return new ArenaSettings(
                bossId,
                type,
                center,
                radius,
                innerRadius,
                origin,
                centerOffset,
                rotationQuarterTurns,
                usingRelativeOrigin,
                mode,
                structureBounds
            );
        }

        /**
         * Only the fields shown change; center keeps its old value until get recomputes it.
         */
        private ArenaSettings withOrigin(Vec3 origin) {
            return new ArenaSettings(
                bossId,
                type,
                center,
                radius,
                innerRadius,
                origin,
                centerOffset,
                rotationQuarterTurns,
                true,
                "relative_origin",
                structureBounds
            );
        }

        private ArenaSettings withRotation(int rotationQuarterTurns) {
            return new ArenaSettings(
                bossId,
                type,
                center,
                radius,
                innerRadius,
                origin,
                centerOffset,
                rotationQuarterTurns,
                usingRelativeOrigin,
                mode,
                structureBounds
            );
        }

        private ArenaSettings withCenterOffset(Vec3 centerOffset) {
            return new ArenaSettings(
                bossId,
                type,
                center,
                radius,
                innerRadius,
                origin,
                centerOffset,
                rotationQuarterTurns,
                usingRelativeOrigin,
                mode,
                structureBounds
            );
        }
    }

    /**
     * Boxed Double and Integer let null mean "not overridden", as distinct from zero.
     */
    private static final class ArenaOverride {
        private String type;
        private Vec3 center;
        private Vec3 origin;
        private Vec3 centerOffset;
        private Double radius;
        private Double innerRadius;
        private Integer rotationQuarterTurns;

        private String type() {
            return type;
        }

        private void type(String type) {
            this.type = type;
        }

        private Vec3 center() {
            return center;
        }

        private void center(Vec3 center) {
            this.center = center;
        }

        private Vec3 origin() {
            return origin;
        }

        private void origin(Vec3 origin) {
            this.origin = origin;
        }

        private Vec3 centerOffset() {
            return centerOffset;
        }

        private void centerOffset(Vec3 centerOffset) {
            this.centerOffset = centerOffset;
        }

        private Double radius() {
            return radius;
        }

        private void radius(Double radius) {
            this.radius = radius;
        }

        private Double innerRadius() {
            return innerRadius;
        }

        private void innerRadius(Double innerRadius) {
            this.innerRadius = innerRadius;
        }

        private Integer rotationQuarterTurns() {
            return rotationQuarterTurns;
        }

        private void rotationQuarterTurns(Integer rotationQuarterTurns) {
            this.rotationQuarterTurns = rotationQuarterTurns;
        }
    }

    /**
     * Origin and rotation taken from a matched structure, plus its bounds for reporting.
     */
    private record StructureArenaAnchor(
        Vec3 origin,
        int rotationQuarterTurns,
        BoundingBox bounds
    ) {
    }

    private record StructureLookup(String structurePath, StructureStart start) {
    }

    /**
     * fixedY is read by the fixed-Y rule types; firstPieceOffset is read only by
     * FIRST_PIECE_MINUS_OFFSET.
     */
    private record CustomAnchorRule(
        CustomAnchorType type,
        int fixedY,
        Vec3 firstPieceOffset
    ) {
    }

    /**
     * Selects the formula customAnchorOrigin uses to turn a structure start into an arena origin.
     */
    private enum CustomAnchorType {
        CHUNK_MIN_FIXED_Y,
        FIRST_PIECE_MINUS_OFFSET,
        BOUNDING_BOX_CENTER_FIXED_Y,
        RUINED_CITADEL_ORIGIN_FIXED_Y
    }
}
