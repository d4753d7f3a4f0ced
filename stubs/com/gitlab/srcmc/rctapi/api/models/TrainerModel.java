// Stand-in for RCT API's TrainerModel (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.models;

import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.util.JTO;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.List;

public class TrainerModel {
    private final Text name;
    private final List<PokemonModel> team;

    /** The AI and bag only matter to the real battle, which the stand-in does not run. */
    public TrainerModel(Text name, JTO<RCTBattleAI> ai, List<?> bag, List<PokemonModel> team) {
        this.name = name;
        this.team = team;
    }

    public Text getName() {
        return name;
    }

    public List<PokemonModel> getTeam() {
        return team;
    }
}
