/*
 * Registers one server-to-client notice payload under protocol version "1". On receipt it shows
 * the message on the notice overlay for the given number of ticks. The dist check keeps the
 * client-only overlay from being called outside a client.
 */
package com.ralvizo.cobblecatalyst.network;

import com.ralvizo.cobblecatalyst.client.CatalystNoticeOverlay;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class CatalystNetwork {
    private CatalystNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string must match on both sides for this payload channel to be accepted.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
            CatalystNoticePayload.TYPE,
            CatalystNoticePayload.STREAM_CODEC,
            CatalystNetwork::handleNotice
        );
    }

    private static void handleNotice(CatalystNoticePayload payload, IPayloadContext context) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            CatalystNoticeOverlay.show(payload.message(), payload.durationTicks());
        }
    }
}
