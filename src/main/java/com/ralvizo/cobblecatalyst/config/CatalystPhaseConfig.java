/*
 * Holds one boss phase's settings, with field names matching the snake_case JSON keys that the
 * loader below reads through Gson. Each accessor turns a missing field into a built-in default and
 * clamps a present one into range, so a field left out of a file never reaches callers as null.
 * mergedWith lays an override over a base field by field: non-null scalars from the override win,
 * nested sections merge the same way recursively, and lists are replaced whole. Both scaling
 * lookups walk their rule list in order and keep the last rule whose player minimum is met.
 */
package com.ralvizo.cobblecatalyst.config;

import com.ralvizo.cobblecatalyst.boss.CatalystBossLocks;
import com.ralvizo.cobblecatalyst.phase.CatalystParticipants;

import java.util.List;
import java.util.Locale;

public class CatalystPhaseConfig {
    /**
     * Boxed types let null mean "not set in this file", which both the getters' defaults and the
     * mergedWith null checks depend on; a primitive would be indistinguishable from an explicit
     * zero.
     */
    private Double threshold_percent;
    private Double arena_radius;
    private Integer phase_timeout_ticks;
    private Integer phase_timeout_warning_ticks;
    private String phase_id;
    private CompletionData completion;
    private List<IntermissionScalingRuleData> intermission_scaling;
    private TrainerObjectivesData trainer_objectives;
    private MessagesData messages;
    private LossPenaltyData loss_penalty;
    private SupportMobsData support_mobs;

    public double thresholdPercent() {
        // Values outside 1 to 99 are pulled to the nearest bound, so 150 reads as 99 and 0.5 as
        // 1.0.
        return threshold_percent == null ? CatalystBossLocks.DEFAULT_THRESHOLD_PERCENT : clamp(threshold_percent, 1.0, 99.0);
    }

    public double arenaRadius() {
        // An explicit radius below 1, such as 0, reads as 1.0.
        return arena_radius == null ? CatalystParticipants.ARENA_RADIUS : Math.max(1.0, arena_radius);
    }

    public int phaseTimeoutTicks() {
        // Defaults to 1200 ticks; a negative value reads as 0.
        return phase_timeout_ticks == null ? 1200 : Math.max(0, phase_timeout_ticks);
    }

    public int phaseTimeoutWarningTicks() {
        int timeoutTicks = phaseTimeoutTicks();
        // With a timeout of 0 the warning is 0 too, whatever the warning field holds.
        if (timeoutTicks <= 0) {
            return 0;
        }

        int warningTicks = phase_timeout_warning_ticks == null ? 600 : Math.max(0, phase_timeout_warning_ticks);
        // The warning can never exceed the timeout: a timeout of 400 with the default warning of
        // 600 gives 400.
        return Math.min(warningTicks, timeoutTicks);
    }

    public String phaseId() {
        // A whitespace-only id counts as blank and also falls back to phase_1.
        return phase_id == null || phase_id.isBlank() ? "phase_1" : phase_id;
    }

    public CompletionData completion() {
        // An unset section becomes a fresh default instance, whose two flags are both true.
        return completion == null ? new CompletionData() : completion;
    }

    /**
     * Without a matching intermission rule, the trainer count comes from trainer_objectives and
     * the mob scaling count equals the participant count, so 1 player with no rules gives
     * (objective count, 1).
     */
    public IntermissionScaling scalingForParticipants(int participantCount) {
        IntermissionScaling scaling = new IntermissionScaling(
                trainerObjectives().countForParticipants(participantCount),
                participantCount
        );

        // Each matching rule replaces both values, so the last match in list order wins, not the
        // highest threshold. With rules [min 2 -> 2 trainers, min 4 -> 3 trainers] and 5 players,
        // the second rule applies, giving 3 trainers and mob scaling of 4 + (5 - 4) *
        // per_extra_player.
        for (IntermissionScalingRuleData rule : intermissionScaling()) {
            if (participantCount >= rule.minPlayers()) {
                scaling = new IntermissionScaling(rule.trainerCount(), rule.mobScalingPlayersForParticipants(participantCount));
            }
        }

        return scaling;
    }

    public List<IntermissionScalingRuleData> intermissionScaling() {
        // Returns an unmodifiable filtered list rather than the stored one, so a missing list
        // reads as empty.
        return intermission_scaling == null
                ? List.of()
                : intermission_scaling.stream().filter(IntermissionScalingRuleData::isValid).toList();
    }

    public TrainerObjectivesData trainerObjectives() {
        return trainer_objectives == null ? new TrainerObjectivesData() : trainer_objectives;
    }

    public MessagesData messages() {
        return messages == null ? new MessagesData() : messages;
    }

    public LossPenaltyData lossPenalty() {
        return loss_penalty == null ? new LossPenaltyData() : loss_penalty;
    }

    public SupportMobsData supportMobs() {
        return support_mobs == null ? new SupportMobsData() : support_mobs;
    }

    /**
     * A null override returns this same instance, not a copy; otherwise a new object is built and
     * neither input is changed.
     */
    public CatalystPhaseConfig mergedWith(CatalystPhaseConfig override) {
        if (override == null) {
            return this;
        }

        CatalystPhaseConfig merged = new CatalystPhaseConfig();
        merged.threshold_percent = override.threshold_percent == null ? threshold_percent : override.threshold_percent;
        merged.arena_radius = override.arena_radius == null ? arena_radius : override.arena_radius;
        merged.phase_timeout_ticks = override.phase_timeout_ticks == null ? phase_timeout_ticks : override.phase_timeout_ticks;
        merged.phase_timeout_warning_ticks = override.phase_timeout_warning_ticks == null ? phase_timeout_warning_ticks : override.phase_timeout_warning_ticks;
        merged.phase_id = override.phase_id == null ? phase_id : override.phase_id;
        // The base section is read through its getter, so a missing base section still yields a
        // default object to merge into, and the merged section is never null.
        merged.completion = completion().mergedWith(override.completion);
        // Lists are not combined: a base with three rules and an override with one leaves only the
        // override's one rule.
        merged.intermission_scaling = override.intermission_scaling == null ? intermission_scaling : override.intermission_scaling;
        merged.trainer_objectives = trainerObjectives().mergedWith(override.trainer_objectives);
        merged.messages = messages().mergedWith(override.messages);
        merged.loss_penalty = lossPenalty().mergedWith(override.loss_penalty);
        merged.support_mobs = supportMobs().mergedWith(override.support_mobs);
        return merged;
    }

    /**
     * Bounds are inclusive: clamp(150, 1, 99) is 99, and clamp(50, 1, 99) stays 50.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Both flags are on unless the JSON sets them to false explicitly.
     */
    public static class CompletionData {
        private Boolean complete_once_per_encounter;
        private Boolean reset_completed_on_encounter_reset;

        public boolean completeOncePerEncounter() {
            // The null check comes first, so a missing flag reads as true and the Boolean is never
            // unboxed while null.
            return complete_once_per_encounter == null || complete_once_per_encounter;
        }

        public boolean resetCompletedOnEncounterReset() {
            return reset_completed_on_encounter_reset == null || reset_completed_on_encounter_reset;
        }

        private CompletionData mergedWith(CompletionData override) {
            if (override == null) {
                return this;
            }

            CompletionData merged = new CompletionData();
            merged.complete_once_per_encounter = override.complete_once_per_encounter == null ? complete_once_per_encounter : override.complete_once_per_encounter;
            merged.reset_completed_on_encounter_reset = override.reset_completed_on_encounter_reset == null ? reset_completed_on_encounter_reset : override.reset_completed_on_encounter_reset;
            return merged;
        }
    }

    public static class TrainerObjectivesData {
        private Integer default_count;
        private Boolean require_unique_players;
        private List<ScalingRuleData> scaling;

        public int defaultCount() {
            // Zero or a negative count reads as 1.
            return default_count == null ? 1 : Math.max(1, default_count);
        }

        public boolean requireUniquePlayers() {
            // Unique players are required unless the file says false.
            return require_unique_players == null || require_unique_players;
        }

        public List<ScalingRuleData> scaling() {
            return scaling == null ? List.of() : scaling.stream().filter(ScalingRuleData::isValid).toList();
        }

        /**
         * Rules are not sorted. With scaling [min 3 -> 2, min 5 -> 4], 4 players give 2 and 6
         * players give 4. Listed the other way round, 6 players would give 2 because the min-3
         * rule comes last. With no match, the default count applies, and the result is at least 1.
         */
        public int countForParticipants(int participantCount) {
            int count = defaultCount();
            for (ScalingRuleData rule : scaling()) {
                if (participantCount >= rule.minPlayers()) {
                    count = rule.trainerCount();
                }
            }
            return Math.max(1, count);
        }

        private TrainerObjectivesData mergedWith(TrainerObjectivesData override) {
            if (override == null) {
                return this;
            }

            TrainerObjectivesData merged = new TrainerObjectivesData();
            merged.default_count = override.default_count == null ? default_count : override.default_count;
            merged.require_unique_players = override.require_unique_players == null ? require_unique_players : override.require_unique_players;
            // The override's scaling list replaces the base list whole.
            merged.scaling = override.scaling == null ? scaling : override.scaling;
            return merged;
        }
    }

    /**
     * Each row sets both the trainer count and the mob scaling player count from a player
     * threshold onward, and can add extra mob scaling for each player above that threshold.
     */
    public static class IntermissionScalingRuleData {
        private Integer min_players;
        private Integer trainer_count;
        private Integer mob_scaling_players;
        private Integer mob_scaling_players_per_extra_player;

        public int minPlayers() {
            return min_players == null ? 1 : Math.max(1, min_players);
        }

        public int trainerCount() {
            return trainer_count == null ? 1 : Math.max(1, trainer_count);
        }

        public int mobScalingPlayers() {
            // When unset, this falls back to minPlayers(), which is at least 1. An explicit value
            // can be 0.
            return mob_scaling_players == null ? minPlayers() : Math.max(0, mob_scaling_players);
        }

        /**
         * With min_players 2, mob_scaling_players 3, per-extra 2 and 5 participants, the result is
         * 3 + (5 - 2) * 2 = 9. When participants are below the minimum, the extra term is 0 rather
         * than negative.
         */
        public int mobScalingPlayersForParticipants(int participantCount) {
            int base = mobScalingPlayers();
            int perExtraPlayer = mob_scaling_players_per_extra_player == null ? 0 : Math.max(0, mob_scaling_players_per_extra_player);
            return base + (Math.max(0, participantCount - minPlayers()) * perExtraPlayer);
        }

        private boolean isValid() {
            return minPlayers() >= 1 && trainerCount() >= 1 && mobScalingPlayers() >= 0;
        }
    }

    /**
     * Result of scalingForParticipants: trainer count paired with the player count used for mob
     * scaling.
     */
    public record IntermissionScaling(int trainerCount, int mobScalingPlayers) {
    }

    public static class ScalingRuleData {
        private Integer min_players;
        private Integer trainer_count;

        /**
         * Same threshold rule as the intermission rows: a missing or sub-1 value reads as 1.
         */
        public int minPlayers() {
            return min_players == null ? 1 : Math.max(1, min_players);
        }

        public int trainerCount() {
            return trainer_count == null ? 1 : Math.max(1, trainer_count);
        }

        private boolean isValid() {
            return minPlayers() >= 1 && trainerCount() >= 1;
        }
    }

    /**
     * Any null or blank message falls back to the fixed English text in its getter.
     */
    public static class MessagesData {
        private String challenger_appears;
        private String timeout_warning;
        private String timeout_loss;
        private String loss_penalty;

        public String challengerAppears() {
            return challenger_appears == null || challenger_appears.isBlank()
                    ? "A new challenger approaches!"
                    : challenger_appears;
        }

        public String timeoutWarning() {
            return timeout_warning == null || timeout_warning.isBlank()
                    ? "The challenger is losing patience."
                    : timeout_warning;
        }

        public String timeoutLoss() {
            return timeout_loss == null || timeout_loss.isBlank()
                    ? "The challenger has left."
                    : timeout_loss;
        }

        public String lossPenalty() {
            return loss_penalty == null || loss_penalty.isBlank()
                    ? "The failed catalyst burns you."
                    : loss_penalty;
        }

        private MessagesData mergedWith(MessagesData override) {
            if (override == null) {
                return this;
            }

            MessagesData merged = new MessagesData();
            merged.challenger_appears = override.challenger_appears == null ? challenger_appears : override.challenger_appears;
            merged.timeout_warning = override.timeout_warning == null ? timeout_warning : override.timeout_warning;
            merged.timeout_loss = override.timeout_loss == null ? timeout_loss : override.timeout_loss;
            merged.loss_penalty = override.loss_penalty == null ? loss_penalty : override.loss_penalty;
            return merged;
        }
    }

    /**
     * Unlike the completion and loss-penalty flags, support mobs stay off unless enabled is
     * explicitly true.
     */
    public static class SupportMobsData {
        private Boolean enabled;
        private Integer min_players;
        private Integer start_delay_ticks;
        private Integer initial_interval_ticks;
        private Integer minimum_interval_ticks;
        private Double interval_decay_per_spawn;
        private Integer max_alive;
        private PlayerScalingData player_scaling;
        private List<SpawnZoneData> spawn_zones;
        private List<MobEntryData> entries;

        public boolean enabled() {
            return enabled != null && enabled;
        }

        public int minPlayers() {
            // Defaults to 2 players; an explicit 0 reads as 1.
            return min_players == null ? 2 : Math.max(1, min_players);
        }

        public int startDelayTicks() {
            return start_delay_ticks == null ? 100 : Math.max(0, start_delay_ticks);
        }

        public int initialIntervalTicks() {
            // Intervals are at least 1 tick: an explicit 0 reads as 1, and the defaults are 100
            // initial and 35 minimum.
            return initial_interval_ticks == null ? 100 : Math.max(1, initial_interval_ticks);
        }

        public int minimumIntervalTicks() {
            return minimum_interval_ticks == null ? 35 : Math.max(1, minimum_interval_ticks);
        }

        public double intervalDecayPerSpawn() {
            // The decay factor stays within 0.1 to 1.0: 1.5 reads as 1.0 and 0.05 as 0.1. The
            // default is 0.92.
            return interval_decay_per_spawn == null ? 0.92 : clamp(interval_decay_per_spawn, 0.1, 1.0);
        }

        public int maxAlive() {
            // Defaults to 8; 0 is allowed and negative values read as 0.
            return max_alive == null ? 8 : Math.max(0, max_alive);
        }

        public PlayerScalingData playerScaling() {
            return player_scaling == null ? new PlayerScalingData() : player_scaling;
        }

        public List<SpawnZoneData> spawnZones() {
            // Zones that fail isValid, such as a disc with radius 0 or an unrecognised type, are
            // dropped here, so callers see only disc or box zones.
            return spawn_zones == null ? List.of() : spawn_zones.stream().filter(SpawnZoneData::isValid).toList();
        }

        public List<MobEntryData> entries() {
            // Entries with a blank entity or a weight of 0 are left out of this list.
            return entries == null ? List.of() : entries.stream().filter(MobEntryData::isValid).toList();
        }

        private SupportMobsData mergedWith(SupportMobsData override) {
            if (override == null) {
                return this;
            }

            SupportMobsData merged = new SupportMobsData();
            merged.enabled = override.enabled == null ? enabled : override.enabled;
            merged.min_players = override.min_players == null ? min_players : override.min_players;
            merged.start_delay_ticks = override.start_delay_ticks == null ? start_delay_ticks : override.start_delay_ticks;
            merged.initial_interval_ticks = override.initial_interval_ticks == null ? initial_interval_ticks : override.initial_interval_ticks;
            merged.minimum_interval_ticks = override.minimum_interval_ticks == null ? minimum_interval_ticks : override.minimum_interval_ticks;
            merged.interval_decay_per_spawn = override.interval_decay_per_spawn == null ? interval_decay_per_spawn : override.interval_decay_per_spawn;
            merged.max_alive = override.max_alive == null ? max_alive : override.max_alive;
            // Player scaling is merged key by key, while spawn zones and entries are replaced as
            // whole lists.
            merged.player_scaling = playerScaling().mergedWith(override.player_scaling);
            merged.spawn_zones = override.spawn_zones == null ? spawn_zones : override.spawn_zones;
            merged.entries = override.entries == null ? entries : override.entries;
            return merged;
        }
    }

    public static class PlayerScalingData {
        private Double interval_multiplier_per_extra_player;
        private Integer max_alive_per_extra_player;

        public double intervalMultiplierPerExtraPlayer() {
            // Defaults to 0.9 and is kept within 0.1 to 1.0.
            return interval_multiplier_per_extra_player == null ? 0.9 : clamp(interval_multiplier_per_extra_player, 0.1, 1.0);
        }

        public int maxAlivePerExtraPlayer() {
            // Defaults to 4 extra alive per extra player; negative values read as 0.
            return max_alive_per_extra_player == null ? 4 : Math.max(0, max_alive_per_extra_player);
        }

        private PlayerScalingData mergedWith(PlayerScalingData override) {
            if (override == null) {
                return this;
            }

            PlayerScalingData merged = new PlayerScalingData();
            merged.interval_multiplier_per_extra_player = override.interval_multiplier_per_extra_player == null
                    ? interval_multiplier_per_extra_player
                    : override.interval_multiplier_per_extra_player;
            merged.max_alive_per_extra_player = override.max_alive_per_extra_player == null ? max_alive_per_extra_player : override.max_alive_per_extra_player;
            return merged;
        }
    }

    /**
     * Vector fields are read from their first three elements. A shorter array counts as unset, and
     * extra elements are ignored.
     */
    public static class SpawnZoneData {
        private String type;
        private double[] center_offset;
        private double[] absolute_center;
        private Double radius;
        private Double inner_radius;
        private double[] min_offset;
        private double[] max_offset;
        private Integer y_scan_down;
        private Integer y_scan_up;
        private Boolean is_even;
        private double[] northwest_bottom_corner;

        public String type() {
            if (type == null || type.isBlank()) {
                return "disc";
            }

            // Normalises case and spacing and folds aliases: " Circle" gives disc and "SQUARE"
            // gives box. Any other word is kept lowercased and then fails isValid.
            return switch (type.trim().toLowerCase(Locale.ROOT)) {
                case "circle", "cylinder" -> "disc";
                case "rectangle", "square" -> "box";
                default -> type.trim().toLowerCase(Locale.ROOT);
            };
        }

        public double[] centerOffset() {
            // Returns a new array on every call, so a caller changing it does not change the
            // config.
            return vectorOrDefault(center_offset, 0.0, 0.0, 0.0);
        }

        public OptionalDoubleArray absoluteCenter() {
            // A center with fewer than three numbers counts as absent; it is not read partially.
            if (absolute_center == null || absolute_center.length < 3) {
                return OptionalDoubleArray.empty();
            }

            return OptionalDoubleArray.of(absolute_center[0], absolute_center[1], absolute_center[2]);
        }

        public double radius() {
            // Defaults to 16, so a disc with no radius given is still valid.
            return radius == null ? 16.0 : Math.max(0.0, radius);
        }

        public double innerRadius() {
            // Kept within 0 and radius(): with radius 10, an inner radius of 12 reads as 10 and -3
            // reads as 0.
            return inner_radius == null ? 0.0 : Math.max(0.0, Math.min(inner_radius, radius()));
        }

        public double[] minOffset() {
            // The default box spans -16 to 16 on x and z and -2 to 2 on y.
            return vectorOrDefault(min_offset, -16.0, -2.0, -16.0);
        }

        public double[] maxOffset() {
            return vectorOrDefault(max_offset, 16.0, 2.0, 16.0);
        }

        public int yScanDown() {
            // Both scan distances default to 3 blocks and are floored at 0.
            return y_scan_down == null ? 3 : Math.max(0, y_scan_down);
        }

        public int yScanUp() {
            return y_scan_up == null ? 3 : Math.max(0, y_scan_up);
        }

        public boolean isEven() {
            // False unless set to true.
            return is_even != null && is_even;
        }

        public OptionalDoubleArray northwestBottomCorner() {
            if (northwest_bottom_corner == null || northwest_bottom_corner.length < 3) {
                return OptionalDoubleArray.empty();
            }

            return OptionalDoubleArray.of(northwest_bottom_corner[0], northwest_bottom_corner[1], northwest_bottom_corner[2]);
        }

        private boolean isValid() {
            String zoneType = type();
            // A disc needs a positive radius; a box passes whatever its offsets are.
            return ("disc".equals(zoneType) && radius() > 0.0) || "box".equals(zoneType);
        }
    }

    public static class MobEntryData {
        private String entity;
        private Integer weight;

        public String entity() {
            // Surrounding spaces are trimmed, and a missing entity becomes "", which isValid
            // rejects.
            return entity == null ? "" : entity.trim();
        }

        public int weight() {
            // The getter allows weight 0, but isValid then drops such an entry from entries().
            return weight == null ? 1 : Math.max(0, weight);
        }

        private boolean isValid() {
            return !entity().isBlank() && weight() > 0;
        }
    }

    /**
     * Copies only the first three elements into a new array, or builds the default vector when
     * fewer than three are given.
     */
    private static double[] vectorOrDefault(double[] value, double x, double y, double z) {
        if (value == null || value.length < 3) {
            return new double[]{x, y, z};
        }

        return new double[]{value[0], value[1], value[2]};
    }

    /**
     * When present is false, the coordinates are all 0.0 and carry no position.
     */
    public record OptionalDoubleArray(boolean present, double x, double y, double z) {
        private static OptionalDoubleArray empty() {
            return new OptionalDoubleArray(false, 0.0, 0.0, 0.0);
        }

        private static OptionalDoubleArray of(double x, double y, double z) {
            return new OptionalDoubleArray(true, x, y, z);
        }
    }

    /**
     * Enabled unless explicitly false. Damage defaults to 8.0 and min_health to 1.0, and negative
     * values of either read as 0.
     */
    public static class LossPenaltyData {
        private Boolean enabled;
        private Float damage;
        private Float min_health;

        public boolean enabled() {
            return enabled == null || enabled;
        }

        public float damage() {
            return damage == null ? 8.0f : Math.max(0.0f, damage);
        }

        public float minHealth() {
            return min_health == null ? 1.0f : Math.max(0.0f, min_health);
        }

        private LossPenaltyData mergedWith(LossPenaltyData override) {
            if (override == null) {
                return this;
            }

            LossPenaltyData merged = new LossPenaltyData();
            merged.enabled = override.enabled == null ? enabled : override.enabled;
            merged.damage = override.damage == null ? damage : override.damage;
            merged.min_health = override.min_health == null ? min_health : override.min_health;
            return merged;
        }
    }
}
