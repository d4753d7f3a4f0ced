// Stand-in for Minecraft's MobRenderer (not served by any registry here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final M model;

    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    /**
     * Poses the model with the head yaw relative to the body (wrapped to -180..180) and the entity's
     * pitch, then draws it with no overlay and white color. There is no walk or age animation here.
     */
    @Override
    public void render(T entity, PoseStack poseStack, VertexConsumer buffer, int packedLight) {
        float netHeadYaw = entity.getYHeadRot() - entity.yBodyRot;
        netHeadYaw -= 360.0F * (float) Math.floor((netHeadYaw + 180.0F) / 360.0F);
        this.lastTexture = this.getTextureLocation(entity);
        this.model.setupAnim(entity, 0.0F, 0.0F, 0.0F, netHeadYaw, entity.getXRot());
        this.model.renderToBuffer(poseStack, buffer, packedLight, 0, -1);
    }
}
