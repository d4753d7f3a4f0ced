// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.core;

public enum Direction {
    UP
}
