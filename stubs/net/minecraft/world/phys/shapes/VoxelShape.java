// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.phys.shapes;

/** A block's collision shape, reduced to full or empty. */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);

    private final boolean empty;

    private VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
