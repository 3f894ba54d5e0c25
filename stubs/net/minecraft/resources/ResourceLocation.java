// Stand-in for Minecraft 1.21.1's net.minecraft.resources.ResourceLocation: a namespace:path id.
package net.minecraft.resources;

public record ResourceLocation(String getNamespace, String getPath) implements Comparable<ResourceLocation> {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // This orders by the full namespace:path string; the game compares paths first, then
        // namespaces.
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}
