// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid in a block: none, or one that carries a tag. */
public record FluidState(TagKey<Fluid> tag) {
    public static final FluidState EMPTY = new FluidState(null);

    public boolean isEmpty() {
        return tag == null;
    }

    public boolean is(TagKey<Fluid> other) {
        return other.equals(tag);
    }
}
