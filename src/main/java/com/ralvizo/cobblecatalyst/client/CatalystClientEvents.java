/*
 * Registers client-side rendering for the Catalyst trainer entity on the mod event bus. Two
 * body-layer definitions, one for the male model and one for the female model, are registered. The
 * trainer renderer is then registered, and it bakes both of those layers when it is constructed.
 */
package com.ralvizo.cobblecatalyst.client;

import com.ralvizo.cobblecatalyst.client.model.CatalystFemaleTrainerModel;
import com.ralvizo.cobblecatalyst.client.model.CatalystMaleTrainerModel;
import com.ralvizo.cobblecatalyst.registry.CatalystEntityTypes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "cobblecatalyst", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CatalystClientEvents {
    private CatalystClientEvents() {
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Both layers must be registered because CatalystTrainerRenderer bakes both for every
        // trainer, whatever its variant.
        event.registerLayerDefinition(CatalystMaleTrainerModel.LAYER_LOCATION, CatalystMaleTrainerModel::createBodyLayer);
        event.registerLayerDefinition(CatalystFemaleTrainerModel.LAYER_LOCATION, CatalystFemaleTrainerModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CatalystEntityTypes.CATALYST_TRAINER.get(), CatalystTrainerRenderer::new);
    }
}
