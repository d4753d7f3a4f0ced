/*
 * Registers the catalyst trainer entity type in the cobblecatalyst namespace through a deferred
 * register, so the type is only built when the entity type registry is filled and ENTITY_TYPES
 * must be registered on the mod event bus.
 */
package com.ralvizo.cobblecatalyst.registry;

import com.ralvizo.cobblecatalyst.entity.CatalystTrainerEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CatalystEntityTypes {
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "cobblecatalyst");

	/**
	 * Human-sized box of 0.6 by 1.95 blocks, tracked within 10 chunks and synced every 2 ticks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<CatalystTrainerEntity>> CATALYST_TRAINER = ENTITY_TYPES.register("catalyst_trainer",
			() -> EntityType.Builder.of(CatalystTrainerEntity::new, MobCategory.MISC)
					.sized(0.6F, 1.95F)
					.eyeHeight(1.7F)
					.clientTrackingRange(10)
					.updateInterval(2)
					.build("cobblecatalyst:catalyst_trainer"));

	private CatalystEntityTypes() {
	}
}
