// Stand-in for Minecraft's EntityRenderer (not served by any registry here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;
    /** Texture of the last render() call, null before the first. */
    public ResourceLocation lastTexture;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public abstract void render(T entity, PoseStack poseStack, VertexConsumer buffer, int packedLight);
}
