// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The structure starts of one level, placed by the host. */
public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public void place(StructureStart start) {
        starts.add(start);
    }

    /** The start of that structure with a piece holding the position, or null. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        return starts.stream()
                .filter(start -> start.getStructure() == structure)
                .filter(start -> start.getPieces().stream().anyMatch(piece -> piece.getBoundingBox().isInside(pos)))
                .findFirst().orElse(null);
    }

    /** The start of that structure whose whole box holds the position, or null. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        return starts.stream()
                .filter(start -> start.getStructure() == structure && start.getBoundingBox().isInside(pos))
                .findFirst().orElse(null);
    }
}
