// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}
