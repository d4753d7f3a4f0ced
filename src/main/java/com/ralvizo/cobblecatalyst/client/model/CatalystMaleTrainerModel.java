/*
 * Defines the male trainer's model layer location and the humanoid layer builder that both trainer
 * variants share, which differ only in arm width. Head, body, arms and legs are added as named
 * children of one root on a 64x64 texture, and the operative model later looks the head up by its
 * name.
 */
package com.ralvizo.cobblecatalyst.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Plain humanoid layer on a 64x64 texture with 4-pixel arms.
 */
public final class CatalystMaleTrainerModel {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("cobblecatalyst", "catalyst_trainer_male"),
            "main"
    );

    private CatalystMaleTrainerModel() {
    }

    public static LayerDefinition createBodyLayer() {
        return humanoidLayer(4);
    }

    /** Shared by both variants; only the arm width differs. */
    static LayerDefinition humanoidLayer(int armWidth) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
                .addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.offset(0.0F, 0.0F, 0.0F));
        // The right arm grows inward from the shoulder, so a narrower arm starts one pixel later.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(1.0F - armWidth, -2.0F, -2.0F, armWidth, 12.0F, 4.0F), PartPose.offset(-5.0F, 2.0F, 0.0F));
        // The left arm starts at -1 for both widths, so with its pivot at 5 it spans 4..8 for
        // width 4 and 4..7 for width 3; the right arm mirrors this as -8..-4 or -7..-4, keeping
        // both inner edges against the body.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48)
                .addBox(-1.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F), PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(1.9F, 12.0F, 0.0F));
        // The left arm and leg texture offsets sit at v = 48, which only fits a texture 64 pixels
        // tall.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
