/*
 * Shows one short, centered text notice on the in-game HUD for a limited number of game ticks.
 * show() writes the message and an expiry game time into static fields that render() reads.
 * render() is registered as a GUI layer drawn above the boss-bar layer, and it draws the notice
 * until the level's game time passes the expiry. A later show() call replaces any earlier notice.
 */
package com.ralvizo.cobblecatalyst.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "cobblecatalyst", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CatalystNoticeOverlay {
    private static final ResourceLocation LAYER_ID = ResourceLocation.fromNamespaceAndPath("cobblecatalyst", "notice");
    private static String message = "";
    private static long expiresAtGameTime = 0L;

    private CatalystNoticeOverlay() {
    }

    public static void show(String value, int durationTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        // Calls with no level, or with a null or blank message, are ignored and leave any current
        // notice untouched.
        if (minecraft.level == null || value == null || value.isBlank()) {
            return;
        }
        message = value;
        // Durations below 1 are raised to 1. For example, at game time 1000 with 40 ticks the
        // expiry is 1040, and the notice is still drawn on tick 1040 because render only stops
        // once game time is greater.
        expiresAtGameTime = minecraft.level.getGameTime() + Math.max(1, durationTicks);
    }

    @SubscribeEvent
    public static void registerGuiLayer(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, LAYER_ID, CatalystNoticeOverlay::render);
    }

    private static void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || message.isBlank() || minecraft.level.getGameTime() > expiresAtGameTime) {
            return;
        }
        int width = guiGraphics.guiWidth();
        float scale = 1.45F;
        int textWidth = minecraft.font.width(message);
        // The x position is centered in scaled space: a 320-wide GUI is about 220.7 units at scale
        // 1.45, so a 100-wide text starts near 60.3, which the scaled pose maps to about 87.5 on
        // screen.
        float x = ((width / scale) - textWidth) * 0.5F;
        float y = 44.0F;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(minecraft.font, message, (int) x, (int) (y / scale), 0xFFFFFF, true);
        guiGraphics.pose().popPose();
    }
}
