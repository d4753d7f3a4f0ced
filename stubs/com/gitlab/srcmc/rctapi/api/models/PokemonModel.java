// Stand-in for RCT API's PokemonModel (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.models;

import java.util.Set;

public class PokemonModel {
    private final String species;
    private final int level;

    /** Only species and level are kept; the rest only matters to the real battle. */
    public PokemonModel(String species, String gender, int level, String nature, String ability, Set<String> moveset,
            StatsModel ivs, StatsModel evs, boolean shiny, String heldItem, Set<String> aspects) {
        this.species = species;
        this.level = level;
    }

    public String getSpecies() {
        return species;
    }

    public int getLevel() {
        return level;
    }

    public record StatsModel(int hp, int atk, int def, int spa, int spd, int spe) {
    }
}
