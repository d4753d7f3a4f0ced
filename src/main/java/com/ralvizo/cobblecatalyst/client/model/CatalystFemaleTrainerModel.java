/*
 * Gives the female trainer its own model layer location and builds that layer with the shared
 * humanoid shape, with arms three pixels wide instead of four.
 */
package com.ralvizo.cobblecatalyst.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Same humanoid layer as the male one, with slim 3-pixel arms.
 */
public final class CatalystFemaleTrainerModel {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("cobblecatalyst", "catalyst_trainer_female"),
            "main"
    );

    private CatalystFemaleTrainerModel() {
    }

    public static LayerDefinition createBodyLayer() {
        return CatalystMaleTrainerModel.humanoidLayer(3);
    }
}
