// Stand-in for Mojang's PoseStack (not served by any registry here): only what the mod calls.
// Only the scale part of the pose is kept.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> saved = new ArrayDeque<>();
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;

    public void pushPose() {
        this.saved.push(new float[] {this.scaleX, this.scaleY});
    }

    public void popPose() {
        float[] last = this.saved.pop();
        this.scaleX = last[0];
        this.scaleY = last[1];
    }

    public void scale(float x, float y, float z) {
        this.scaleX *= x;
        this.scaleY *= y;
    }

    public float scaleX() {
        return this.scaleX;
    }

    public float scaleY() {
        return this.scaleY;
    }
}
