// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

/** A jigsaw piece, placed at its own position. */
public class PoolElementStructurePiece extends StructurePiece {
    private final BlockPos position;

    public PoolElementStructurePiece(BlockPos position, BoundingBox boundingBox, Rotation rotation) {
        super(boundingBox, rotation);
        this.position = position;
    }

    public BlockPos getPosition() {
        return position;
    }
}
