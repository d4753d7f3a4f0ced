// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.level.block;

import java.util.Locale;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
