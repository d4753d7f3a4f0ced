// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A placed block: full and sturdy, or open and perhaps holding a fluid. */
public record BlockState(boolean solid, FluidState getFluidState) {
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public boolean isFaceSturdy(Level level, BlockPos pos, Direction direction) {
        return solid;
    }
}
