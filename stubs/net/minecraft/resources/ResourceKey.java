// Stand-in for Minecraft 1.21.1's net.minecraft.resources.ResourceKey: the id of a registry (or of an entry in one).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), location);
    }
}
