/*
 * Renders Catalyst trainer entities with a single CatalystOperativeTrainerModel built from both
 * the baked male and female body layers. The texture is chosen for each entity from its variant,
 * so one renderer serves both looks.
 */
package com.ralvizo.cobblecatalyst.client;

import com.ralvizo.cobblecatalyst.client.model.CatalystFemaleTrainerModel;
import com.ralvizo.cobblecatalyst.client.model.CatalystMaleTrainerModel;
import com.ralvizo.cobblecatalyst.client.model.CatalystOperativeTrainerModel;
import com.ralvizo.cobblecatalyst.entity.CatalystTrainerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class CatalystTrainerRenderer extends MobRenderer<CatalystTrainerEntity, CatalystOperativeTrainerModel> {
    private static final ResourceLocation MALE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cobblecatalyst",
            "textures/entity/catalyst_trainer_male.png"
    );

    private static final ResourceLocation FEMALE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cobblecatalyst",
            "textures/entity/catalyst_trainer_female.png"
    );

    public CatalystTrainerRenderer(EntityRendererProvider.Context context) {
        // Both layer definitions are baked once, when the renderer is constructed, and handed to
        // the combined model. The value 0.35 is the shadow radius passed to MobRenderer.
        super(context,
                new CatalystOperativeTrainerModel(
                        context.bakeLayer(CatalystMaleTrainerModel.LAYER_LOCATION),
                        context.bakeLayer(CatalystFemaleTrainerModel.LAYER_LOCATION)
                ),
                0.35F
        );
    }

    @Override
    public ResourceLocation getTextureLocation(CatalystTrainerEntity trainer) {
        // Only the FEMALE variant gets the female texture; every other variant falls back to the
        // male texture.
        return trainer.variant() == CatalystTrainerEntity.Variant.FEMALE ? FEMALE_TEXTURE : MALE_TEXTURE;
    }
}
