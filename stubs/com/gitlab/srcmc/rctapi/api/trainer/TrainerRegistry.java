// Stand-in for RCT API's TrainerRegistry (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.gitlab.srcmc.rctapi.api.models.TrainerModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class TrainerRegistry {
    private final Map<String, Trainer> trainers = new HashMap<>();

    /** The stand-in keeps no per-server state, so there is nothing to set up. */
    public void init(MinecraftServer server) {
    }

    /** Registering under a taken id replaces the older trainer. */
    public TrainerNPC registerNPC(String id, TrainerModel model) {
        TrainerNPC trainer = new TrainerNPC(model);
        trainers.put(id, trainer);
        return trainer;
    }

    public TrainerPlayer registerPlayer(String id, ServerPlayer player) {
        TrainerPlayer trainer = new TrainerPlayer(player);
        trainers.put(id, trainer);
        return trainer;
    }

    /** Null when nothing is registered under the id or it is not of the given type. */
    public <T extends Trainer> T getById(String id, Class<T> type) {
        Trainer trainer = trainers.get(id);
        return type.isInstance(trainer) ? type.cast(trainer) : null;
    }

    public void unregisterById(String id) {
        trainers.remove(id);
    }
}
