// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManager: finds assets/<namespace>/<path> on the class path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public Optional<Resource> getResource(ResourceLocation location) {
        URL url = ResourceManager.class.getClassLoader()
                .getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    }
}
