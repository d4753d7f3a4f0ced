/*
 * Loads a boss's phase settings from server resources: catalyst_phases/default.json is the base
 * and catalyst_phases/<bossId>.json is layered over it with mergedWith. A missing, empty or
 * unparsable file leaves that layer out, with the built-in all-unset config as the base. The
 * merged result is checked and returned even when checks fail, because validation only logs
 * warnings.
 */
package com.ralvizo.cobblecatalyst.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralvizo.cobblecatalyst.CobbleCatalyst;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public final class CatalystPhaseConfigLoader {
    private static final Gson GSON = new Gson();
    /**
     * Every field is unset, so every getter yields its built-in default. When neither file loads,
     * mergedWith(null) returns this same shared instance.
     */
    private static final CatalystPhaseConfig BUILTIN_DEFAULT = new CatalystPhaseConfig();

    private CatalystPhaseConfigLoader() {
    }

    public static CatalystPhaseConfig load(MinecraftServer server, String bossId) {
        CatalystPhaseConfig defaultConfig = loadOptional(server, "default").orElse(BUILTIN_DEFAULT);
        // Loading with bossId "default" reads the same file again and merges it over itself.
        CatalystPhaseConfig overrideConfig = loadOptional(server, bossId).orElse(null);
        CatalystPhaseConfig config = defaultConfig.mergedWith(overrideConfig);
        validate(bossId, config);
        return config;
    }

    private static Optional<CatalystPhaseConfig> loadOptional(MinecraftServer server, String id) {
        // With no server or a blank id nothing is read, so load then falls back to the built-in
        // defaults.
        if (server == null || id == null || id.isBlank()) {
            return Optional.empty();
        }

        // A bossId of ember resolves to cobblecatalyst:catalyst_phases/ember.json.
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("cobblecatalyst", "catalyst_phases/" + id + ".json");
        return server.getResourceManager().getResource(location).flatMap(resource -> {
            try (BufferedReader reader = resource.openAsReader()) {
                CatalystPhaseConfig data = GSON.fromJson(reader, CatalystPhaseConfig.class);
                // Gson returns null for an empty file, which is treated the same as a missing one.
                return data == null ? Optional.empty() : Optional.of(data);
            } catch (IOException | JsonParseException exception) {
                CobbleCatalyst.LOGGER.warn("Failed to read CobbleCatalyst phase config: {}", location, exception);
                return Optional.empty();
            }
        });
    }

    private static void validate(String bossId, CatalystPhaseConfig config) {
        // Each check only warns; the config is returned unchanged either way.
        if (config.supportMobs().enabled()) {
            if (config.supportMobs().spawnZones().isEmpty()) {
                CobbleCatalyst.LOGGER.warn("CobbleCatalyst phase config '{}' has support mobs enabled but no valid spawn zones.", bossId);
            }

            if (config.supportMobs().entries().isEmpty()) {
                CobbleCatalyst.LOGGER.warn("CobbleCatalyst phase config '{}' has support mobs enabled but no valid mob entries.", bossId);
            }

            for (CatalystPhaseConfig.MobEntryData entry : config.supportMobs().entries()) {
                // tryParse gives null for a malformed id, and an id without a namespace, such as
                // zombie, resolves in the minecraft namespace.
                ResourceLocation id = ResourceLocation.tryParse(entry.entity());
                if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                    CobbleCatalyst.LOGGER.warn("CobbleCatalyst phase config '{}' references invalid support mob entity '{}'.", bossId, entry.entity());
                }
            }
        }

        // This loop runs whether support mobs are enabled or not.
        for (CatalystPhaseConfig.SpawnZoneData zone : config.supportMobs().spawnZones()) {
            if ("disc".equals(zone.type()) && !zone.absoluteCenter().present() && zone.radius() <= 0.0) {
                CobbleCatalyst.LOGGER.warn("CobbleCatalyst phase config '{}' has an invalid disc arena zone.", bossId);
            }

            if (!"disc".equals(zone.type()) && !"box".equals(zone.type())) {
                CobbleCatalyst.LOGGER.warn("CobbleCatalyst phase config '{}' uses unsupported arena type '{}'.", bossId, zone.type());
            }
        }

        for (CatalystPhaseConfig.IntermissionScalingRuleData rule : config.intermissionScaling()) {
            // A row with mob_scaling_players 0 is not reported. With support min_players 2, a row
            // with a value of 1 is.
            if (rule.mobScalingPlayers() > 0 && rule.mobScalingPlayers() < config.supportMobs().minPlayers()) {
                CobbleCatalyst.LOGGER.warn(
                        "CobbleCatalyst phase config '{}' has intermission scaling at {} players with mob_scaling_players {}, below support mob min_players {}. Mobs will not spawn for that row.",
                        bossId,
                        rule.minPlayers(),
                        rule.mobScalingPlayers(),
                        config.supportMobs().minPlayers()
                );
            }
        }
    }
}
