// Stand-in for NeoForge (not served by any registry here): only what the mod and its host call.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends a payload to one player: it is written to bytes with its registered codec, read back,
 * and the copy handed to the registered handler, as the player's client would.
 */
public final class PacketDistributor {
    /** Every payload a player received, in order. */
    public static final List<Delivery> DELIVERED = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> all = new ArrayList<>(List.of(payload));
        all.addAll(List.of(payloads));
        for (CustomPacketPayload each : all) {
            deliver(player, each, PayloadRegistrar.TO_CLIENT.get(each.type().id()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, CustomPacketPayload payload, PayloadRegistrar.Registration<T> registration) {
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        DELIVERED.add(new Delivery(player, received));
        registration.handler().handle(received, () -> player);
    }

    public record Delivery(ServerPlayer player, CustomPacketPayload payload) {
    }
}
