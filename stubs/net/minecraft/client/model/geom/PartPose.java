// Stand-in for Minecraft's PartPose (not served by any registry here): only what the mod calls.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z) {
    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z);
    }
}
