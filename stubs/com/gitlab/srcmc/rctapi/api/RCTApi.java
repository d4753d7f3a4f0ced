// Stand-in for RCT API's RCTApi (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import com.gitlab.srcmc.rctapi.api.events.EventContext;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerRegistry;

import java.util.HashMap;
import java.util.Map;

public final class RCTApi {
    private static final Map<String, RCTApi> INSTANCES = new HashMap<>();

    private final EventContext eventContext = new EventContext();
    private final TrainerRegistry trainerRegistry = new TrainerRegistry();
    private final BattleManager battleManager = new BattleManager(eventContext);

    private RCTApi() {}

    public static RCTApi initInstance(String modId) {
        return INSTANCES.computeIfAbsent(modId, id -> new RCTApi());
    }

    /** Null when no instance was initialized for this mod id. */
    public static RCTApi getInstance(String modId) {
        return INSTANCES.get(modId);
    }

    public EventContext getEventContext() {
        return eventContext;
    }

    public TrainerRegistry getTrainerRegistry() {
        return trainerRegistry;
    }

    public BattleManager getBattleManager() {
        return battleManager;
    }
}
