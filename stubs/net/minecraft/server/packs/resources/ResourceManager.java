// Stand-in for Minecraft (not served by any registry here): only what the mod and its host call.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Server data: data/<namespace>/<path> from the data pack folders the host adds (the last added
 * wins), else from the mods' jars on the classpath.
 */
public class ResourceManager {
    private final List<Path> dataPacks = new ArrayList<>();

    public void addDataPack(Path folder) {
        dataPacks.add(0, folder);
    }

    public Optional<Resource> getResource(ResourceLocation location) {
        String file = "data/" + location.getNamespace() + "/" + location.getPath();
        for (Path pack : dataPacks) {
            Path path = pack.resolve(file);
            if (Files.isRegularFile(path)) {
                return Optional.of(new Resource(() -> Files.newInputStream(path)));
            }
        }
        URL url = ResourceManager.class.getClassLoader().getResource(file);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }
}
