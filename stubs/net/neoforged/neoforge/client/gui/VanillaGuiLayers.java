// Stand-in for NeoForge's VanillaGuiLayers (not served by any registry here): only what the mod calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation BOSS_OVERLAY = ResourceLocation.fromNamespaceAndPath("minecraft", "boss_overlay");

    private VanillaGuiLayers() {
    }
}
