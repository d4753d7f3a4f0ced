// Stand-in for Minecraft's GuiGraphics (not served by any registry here): only what the mod calls.
// Nothing is drawn; each string is recorded with the pose scale in force.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiGraphics {
    public final List<DrawnString> drawnStrings = new ArrayList<>();
    private final int width;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int width) {
        this.width = width;
    }

    public int guiWidth() {
        return this.width;
    }

    public PoseStack pose() {
        return this.pose;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        this.drawnStrings.add(new DrawnString(text, x, y, color, dropShadow, this.pose.scaleX(), this.pose.scaleY()));
        return x + font.width(text);
    }

    /** x and y are in pose units; on screen they are x * scaleX and y * scaleY. */
    public record DrawnString(String text, int x, int y, int color, boolean dropShadow, float scaleX, float scaleY) {
    }
}
