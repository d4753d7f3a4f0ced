// Stand-in for RCT API's TrainerNPC (not served by any registry here): only what the mod calls.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.gitlab.srcmc.rctapi.api.models.TrainerModel;

import net.minecraft.world.entity.LivingEntity;

public class TrainerNPC implements Trainer {
    private final TrainerModel model;
    private LivingEntity entity;

    public TrainerNPC(TrainerModel model) {
        this.model = model;
    }

    public TrainerModel getModel() {
        return model;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public void setEntity(LivingEntity entity) {
        this.entity = entity;
    }
}
