// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent PLAYER_HURT = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "entity.player.hurt"));

    private SoundEvents() {
    }
}
