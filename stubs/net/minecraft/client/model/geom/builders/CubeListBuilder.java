// Stand-in for Minecraft's CubeListBuilder (not served by any registry here): only what the mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public final class CubeListBuilder {
    final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int texU;
    private int texV;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    /**
     * Each box becomes a plain record of texture offset, corner and size, with no mirror flag or
     * deformation, unlike Minecraft's builder, whose boxes carry both.
     */
    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        this.cubes.add(new ModelPart.Cube(this.texU, this.texV, x, y, z, width, height, depth));
        return this;
    }
}
