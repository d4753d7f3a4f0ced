// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.level.block;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block AIR = new Block(new BlockState(false, FluidState.EMPTY));
    public static final Block STONE = new Block(new BlockState(true, FluidState.EMPTY));
    public static final Block WATER = new Block(new BlockState(false, new FluidState(FluidTags.WATER)));

    private Blocks() {
    }
}
