/*
 * Wires the mod together at load time. It registers entity types and network payload handlers on
 * the mod event bus, initialises the trainer manager and its listeners, and then subscribes game
 * event handlers on the NeoForge bus.
 */
package com.ralvizo.cobblecatalyst;

import com.mojang.logging.LogUtils;
import com.ralvizo.cobblecatalyst.event.CatalystForgeEvents;
import com.ralvizo.cobblecatalyst.network.CatalystNetwork;
import com.ralvizo.cobblecatalyst.phase.CatalystTrainerManager;
import com.ralvizo.cobblecatalyst.registry.CatalystEntityTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(CobbleCatalyst.MODID)
public class CobbleCatalyst {
    public static final String MODID = "cobblecatalyst";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge passes in the mod's own event bus, so the deferred entity register and the network
     * listener have to be attached here, before registration runs.
     */
    public CobbleCatalyst(IEventBus modEventBus) {
        CatalystEntityTypes.ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(CatalystNetwork::register);
        CatalystTrainerManager.initRct();
        CatalystTrainerManager.registerRctListeners();
        NeoForge.EVENT_BUS.register(new CatalystForgeEvents());

        LOGGER.info("CobbleCatalyst loaded.");
    }
}
