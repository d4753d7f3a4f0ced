package com.ralvizo.cobblecatalyst.trainer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralvizo.cobblecatalyst.CobbleCatalyst;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Reads one phase trainer from catalyst_trainers/<bossId>/<phaseId>.json. The data classes are
 * read by Gson from the snake_case field names; every field may be null, and the getters
 * substitute defaults.
 */
public final class CatalystTrainerDataLoader {
    private static final Gson GSON = new Gson();

    private CatalystTrainerDataLoader() {
    }

    /**
     * Empty for a null server, a blank id, or a missing, empty or unreadable file.
     */
    public static Optional<TrainerData> load(MinecraftServer server, String bossId, String phaseId) {
        if (server == null || bossId == null || bossId.isBlank() || phaseId == null || phaseId.isBlank()) {
            return Optional.empty();
        }

        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("cobblecatalyst", "catalyst_trainers/" + bossId + "/" + phaseId + ".json");
        return server.getResourceManager().getResource(location).flatMap(resource -> {
            try (BufferedReader reader = resource.openAsReader()) {
                // Gson gives null for an empty file, which is treated as missing.
                TrainerData data = GSON.fromJson(reader, TrainerData.class);
                return data == null ? Optional.empty() : Optional.of(data);
            } catch (IOException | JsonParseException exception) {
                CobbleCatalyst.LOGGER.warn("Failed to read CobbleCatalyst trainer data: {}", location, exception);
                return Optional.empty();
            }
        });
    }

    public static class TrainerData {
        private String display_name;
        private List<PokemonData> pokemon;
        private List<BuildData> builds;
        private DialogueData dialogue;
        private LevelScalingData level_scaling;

        public String displayName() {
            return display_name == null || display_name.isBlank() ? "Catalyst Trainer" : display_name;
        }

        public List<PokemonData> pokemon() {
            return pokemon == null ? List.of() : pokemon;
        }

        /**
         * Without listed builds, the plain pokemon list is the only build; with neither, the list
         * is empty.
         */
        public List<BuildData> builds() {
            if (builds != null && !builds.isEmpty()) {
                return builds;
            }
            if (pokemon().isEmpty()) {
                return List.of();
            }

            BuildData build = new BuildData();
            build.pokemon = pokemon();
            return List.of(build);
        }

        public DialogueData dialogue() {
            return dialogue == null ? new DialogueData() : dialogue;
        }

        public LevelScalingData levelScaling() {
            return level_scaling == null ? new LevelScalingData() : level_scaling;
        }
    }

    public static class BuildData {
        private List<PokemonData> pokemon;

        public List<PokemonData> pokemon() {
            return pokemon == null ? List.of() : pokemon;
        }
    }

    public static class PokemonData {
        private String species;
        private Integer level;
        private String ability;
        private List<String> moves;
        private String held_item;

        public String species() {
            return species == null ? "" : species;
        }

        /**
         * Absent means 50; set values are clamped to 1..100.
         */
        public int level() {
            return level == null ? 50 : Math.max(1, Math.min(100, level));
        }

        public String ability() {
            return ability == null ? "" : ability;
        }

        public List<String> moves() {
            return moves == null ? List.of() : moves;
        }

        public String heldItem() {
            return held_item == null ? "" : held_item;
        }
    }

    public static class DialogueData {
        private List<String> lines;
        private String battle_text;
        private String cancel_text;

        public List<String> lines() {
            return lines == null ? List.of("You want the catalyst? Beat me first.") : lines;
        }

        public String battleText() {
            return battle_text == null || battle_text.isBlank() ? "Let's battle!" : battle_text;
        }

        public String cancelText() {
            return cancel_text == null || cancel_text.isBlank() ? "Not now, then." : cancel_text;
        }
    }

    /**
     * mode is "auto" (the default: the level worked out from the participants), "fixed"
     * (fixed_level) or "pokemon_data" (each Pokémon's own level). Unknown modes count as auto.
     */
    public static class LevelScalingData {
        private String mode;
        private Integer fixed_level;
        private Integer final_pokemon_bonus;

        public boolean usesPokemonData() {
            return "pokemon_data".equalsIgnoreCase(mode);
        }

        public boolean usesFixed() {
            return "fixed".equalsIgnoreCase(mode);
        }

        /**
         * Not clamped here; the factory clamps after adding the final bonus.
         */
        public int fixedLevel() {
            return fixed_level == null ? 50 : fixed_level;
        }

        public int finalPokemonBonus() {
            return final_pokemon_bonus == null ? 0 : Math.max(0, final_pokemon_bonus);
        }
    }
}
