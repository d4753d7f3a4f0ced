package com.ralvizo.cobblecatalyst.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvizo.cobblecatalyst.entity.CatalystTrainerEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Holds both baked trainer roots and draws only the one matching the trainer last set up.
 */
public class CatalystOperativeTrainerModel extends EntityModel<CatalystTrainerEntity> {
    private static final float DEG_TO_RAD = (float) Math.PI / 180.0F;

    private final ModelPart maleRoot;
    private final ModelPart femaleRoot;
    private ModelPart activeRoot;

    public CatalystOperativeTrainerModel(ModelPart maleRoot, ModelPart femaleRoot) {
        this.maleRoot = maleRoot;
        this.femaleRoot = femaleRoot;
        this.activeRoot = maleRoot;
    }

    @Override
    public void setupAnim(CatalystTrainerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Same rule as the texture: any variant other than FEMALE uses the male root.
        this.activeRoot = entity.variant() == CatalystTrainerEntity.Variant.FEMALE ? this.femaleRoot : this.maleRoot;
        ModelPart head = this.activeRoot.getChild("head");
        head.yRot = netHeadYaw * DEG_TO_RAD;
        head.xRot = headPitch * DEG_TO_RAD;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.activeRoot.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
