// Stand-in for RCT API's BattleState (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.battle;

import com.gitlab.srcmc.rctapi.api.trainer.Trainer;

import java.util.List;

public class BattleState {
    private final List<Trainer> winners;
    private final List<Trainer> losers;

    public BattleState(List<Trainer> winners, List<Trainer> losers) {
        this.winners = winners;
        this.losers = losers;
    }

    public List<Trainer> getWinners() {
        return winners;
    }

    public List<Trainer> getLosers() {
        return losers;
    }
}
