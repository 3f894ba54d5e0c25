// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureManager: a map from location to texture; replacing or releasing one closes it.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixCounts = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /** Registers under a fresh "dynamic/<name>_<n>" location and returns it. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = prefixCounts.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + n);
        register(location, texture);
        return location;
    }

    /** Drops the texture at this location and closes it. */
    public void release(ResourceLocation location) {
        AbstractTexture texture = byPath.remove(location);
        if (texture != null) texture.close();
    }

    /**
     * Gives null when absent; the game loads the texture instead.
     */
    public AbstractTexture getTexture(ResourceLocation location) { return byPath.get(location); }
}
