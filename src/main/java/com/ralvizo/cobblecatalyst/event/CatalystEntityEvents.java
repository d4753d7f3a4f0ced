/*
 * Registers the trainer's attribute set on the mod event bus, built from
 * CatalystTrainerEntity.createAttributes, because a living entity type needs its attributes
 * registered before it can spawn.
 */
package com.ralvizo.cobblecatalyst.event;

import com.ralvizo.cobblecatalyst.entity.CatalystTrainerEntity;
import com.ralvizo.cobblecatalyst.registry.CatalystEntityTypes;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@EventBusSubscriber(modid = "cobblecatalyst", bus = EventBusSubscriber.Bus.MOD)
public final class CatalystEntityEvents {
    private CatalystEntityEvents() {
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(CatalystEntityTypes.CATALYST_TRAINER.get(), CatalystTrainerEntity.createAttributes().build());
    }
}
