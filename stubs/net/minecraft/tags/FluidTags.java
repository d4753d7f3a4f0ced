// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "water"));

    private FluidTags() {
    }
}
