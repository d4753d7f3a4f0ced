// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.entity.ai.navigation;

/** A mob's path; the stand-in's mobs do not walk, so there is no path to stop. */
public class PathNavigation {
    public void stop() {
    }
}
