// Stand-in for Minecraft's LayerDefinition (not served by any registry here): only what the mod calls.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public record LayerDefinition(MeshDefinition mesh, int textureWidth, int textureHeight) {
    public static LayerDefinition create(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh, textureWidth, textureHeight);
    }

    /** Each call bakes a fresh part tree. */
    public ModelPart bakeRoot() {
        return this.mesh.getRoot().bake();
    }
}
