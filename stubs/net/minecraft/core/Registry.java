// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry: ids to values and back, with item tags as plain sets.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Only the id is checked: a value added twice stays under both ids and getKey gives the
        // later, where the game also rejects duplicate values and writes after freezing.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id);
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public java.util.Optional<T> getOptional(ResourceLocation id) {
        return java.util.Optional.ofNullable(get(id));
    }

    /** The game fills tags from data packs; the stand-in fills them from code. */
    @SafeVarargs
    public final void addToTag(TagKey<T> tag, T... values) {
        Set<T> set = tags.computeIfAbsent(tag, t -> new HashSet<>());
        for (T value : values) set.add(value);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
