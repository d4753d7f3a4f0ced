// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

public class StructurePiece {
    private final BoundingBox boundingBox;
    private final Rotation rotation;

    public StructurePiece(BoundingBox boundingBox, Rotation rotation) {
        this.boundingBox = boundingBox;
        this.rotation = rotation;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public BlockPos getLocatorPosition() {
        return boundingBox.getCenter();
    }
}
