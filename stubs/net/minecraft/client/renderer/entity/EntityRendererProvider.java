// Stand-in for Minecraft's EntityRendererProvider (not served by any registry here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** Bakes layers from the registered layer definitions; every baked root is kept by location. */
    class Context {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions;
        public final Map<ModelLayerLocation, ModelPart> bakedLayers = new LinkedHashMap<>();

        public Context(Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions) {
            this.layerDefinitions = layerDefinitions;
        }

        public ModelPart bakeLayer(ModelLayerLocation location) {
            Supplier<LayerDefinition> definition = this.layerDefinitions.get(location);
            if (definition == null) {
                throw new IllegalArgumentException("No model for layer " + location);
            }
            ModelPart root = definition.get().bakeRoot();
            this.bakedLayers.put(location, root);
            return root;
        }
    }
}
