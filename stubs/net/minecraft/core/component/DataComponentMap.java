// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentMap: an immutable set of components, as a block entity keeps them.
package net.minecraft.core.component;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * A final class over one immutable map, where the game's DataComponentMap is an interface with
 * several implementations.
 */
public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    /** Saved as an object keyed by component id; components without an id or a save codec are left out. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<DataComponentMap> CODEC = Codec.of(map -> {
        JsonObject json = new JsonObject();
        map.values.forEach((type, value) -> {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (id != null && type.codec() != null) json.add(id.toString(), ((Codec) type.codec()).encodeJson(value));
        });
        return json;
    }, json -> {
        Builder builder = builder();
        json.getAsJsonObject().entrySet().forEach(e -> {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(e.getKey()));
            // Unknown ids and types without a save codec are dropped silently, where the game's
            // codec reports an error.
            if (type != null && type.codec() != null) builder.set(type, type.codec().decodeJson(e.getValue()));
        });
        return builder.build();
    });

    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    public Set<DataComponentType<?>> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public Builder addAll(DataComponentMap map) {
            values.putAll(map.values);
            return this;
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) values.remove(type);
            else values.put(type, value);
            return this;
        }

        public DataComponentMap build() {
            return new DataComponentMap(Map.copyOf(values));
        }
    }
}
