/*
 * A network payload carrying a notice message and a display duration in ticks, identified as
 * cobblecatalyst:notice. The codec writes the message as UTF-8 and then the duration as a
 * variable-length int, and decodes them in the same order back through the record constructor.
 */
package com.ralvizo.cobblecatalyst.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CatalystNoticePayload(String message, int durationTicks) implements CustomPacketPayload {
    public static final Type<CatalystNoticePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblecatalyst", "notice")
    );

    /**
     * The field order here defines the wire format, so sender and receiver must use this same
     * codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CatalystNoticePayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            CatalystNoticePayload::message,
            ByteBufCodecs.VAR_INT,
            CatalystNoticePayload::durationTicks,
            CatalystNoticePayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
