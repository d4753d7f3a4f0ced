// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
