// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** A hit's damage type and the entity that caused it, if any. */
public record DamageSource(ResourceKey<DamageType> type, Entity getEntity) {
    public boolean is(ResourceKey<DamageType> other) {
        return type.equals(other);
    }
}
