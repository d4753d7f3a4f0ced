// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Concrete here, so that the host can make plain mobs (bosses, zombies) of it. */
public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
