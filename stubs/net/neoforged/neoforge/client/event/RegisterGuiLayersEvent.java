// Stand-in for NeoForge's RegisterGuiLayersEvent (not served by any registry here): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    /** Layers in drawing order, bottom first. */
    public final List<NamedLayer> layers = new ArrayList<>();

    /** Places the layer just above {@code other}, or on top when {@code other} was not registered. */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int index = this.layers.size();
        for (int i = 0; i < this.layers.size(); i++) {
            if (this.layers.get(i).id().equals(other)) {
                index = i + 1;
            }
        }
        this.layers.add(index, new NamedLayer(id, layer));
    }

    public record NamedLayer(ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
