// Stand-in for Minecraft 1.21.1's net.minecraft.util.StringRepresentable: enums with a serialized name, and their codec.
package net.minecraft.util;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import com.google.gson.JsonPrimitive;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return Codec.of(e -> new JsonPrimitive(e.getSerializedName()), json -> {
            String name = json.getAsString();
            for (E e : values.get()) {
                if (e.getSerializedName().equals(name)) return e;
            }
            // Throws on an unknown name, where the game's codec returns a decoding error instead.
            throw new IllegalArgumentException("Unknown element name: " + name);
        });
    }
}
