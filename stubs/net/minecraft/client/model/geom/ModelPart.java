// Stand-in for Minecraft's ModelPart (not served by any registry here): only what the mod calls.
// Nothing is drawn; render() counts the draw on this part and its children.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    public final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public int drawCount;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = this.children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.drawCount++;
        for (ModelPart child : this.children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
    }

    /** A box from addBox: texture offset, corner and size in pixels. */
    public record Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth) {
    }
}
