// Stand-in for RCT API's BattleManager (not served by any registry here): only what the mod calls.
// The battle itself is Cobblemon's and is not simulated: a started battle is only recorded, and the
// host ends it with end(npc, playerWon).
package com.gitlab.srcmc.rctapi.api.battle;

import com.gitlab.srcmc.rctapi.api.events.EventContext;
import com.gitlab.srcmc.rctapi.api.events.Events;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;

import java.util.ArrayList;
import java.util.List;

public class BattleManager {
    private record Battle(TrainerPlayer player, TrainerNPC npc) {
    }

    private final EventContext eventContext;
    private final List<Battle> battles = new ArrayList<>();

    public BattleManager(EventContext eventContext) {
        this.eventContext = eventContext;
    }

    /** Refuses when the NPC, or the same player (by UUID), is already in a battle. */
    public boolean startSingle(TrainerPlayer player, TrainerNPC npc) {
        for (Battle battle : battles) {
            if (battle.npc() == npc || battle.player().getPlayer().getUUID().equals(player.getPlayer().getUUID())) {
                return false;
            }
        }
        battles.add(new Battle(player, npc));
        return true;
    }

    /**
     * Host side: ends the NPC's recorded battle and posts BATTLE_ENDED with the given winner.
     * Returns false when the NPC is not in a battle.
     */
    public boolean end(TrainerNPC npc, boolean playerWon) {
        for (Battle battle : battles) {
            if (battle.npc() == npc) {
                battles.remove(battle);
                eventContext.post(Events.BATTLE_ENDED, playerWon
                        ? new BattleState(List.of(battle.player()), List.of(battle.npc()))
                        : new BattleState(List.of(battle.npc()), List.of(battle.player())));
                return true;
            }
        }
        return false;
    }
}
