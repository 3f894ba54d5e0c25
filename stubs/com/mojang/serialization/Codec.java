// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec: a working codec over gson JSON; other formats go through their DynamicOps.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

public interface Codec<A> {
    /** Writes the value as JSON; throws IllegalArgumentException on a value it can't write. */
    JsonElement encodeJson(A value);

    /** Reads the value from JSON; throws IllegalArgumentException on bad input. */
    A decodeJson(JsonElement json);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJson(encodeJson(value)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decodeJson(ops.toJson(input)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(this, name);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(this, name);
    }

    /**
     * The field is written whenever the value is non-null, even when it equals the default, which
     * DataFixerUpper leaves out.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(this, name).xmap(o -> o.orElse(defaultValue), Optional::ofNullable);
    }

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encodeJson(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeJson(JsonElement json) {
                try {
                    return decoder.apply(json);
                } catch (IllegalStateException | UnsupportedOperationException | NumberFormatException | ClassCastException e) {
                    throw new IllegalArgumentException("Bad value " + json + ": " + e.getMessage(), e);
                }
            }
        };
    }

    /**
     * Gson converts between kinds, so a string such as "12" decodes as INT and a number decodes as
     * STRING; DataFixerUpper's plain JsonOps refuses both.
     */
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);
    Codec<Boolean> BOOL = of(JsonPrimitive::new, json -> json.getAsJsonPrimitive().isBoolean()
            ? json.getAsBoolean() : json.getAsInt() != 0);
    Codec<IntStream> INT_STREAM = of(stream -> {
        JsonArray array = new JsonArray();
        stream.forEach(array::add);
        return array;
    }, json -> {
        JsonArray array = json.getAsJsonArray();
        int[] values = new int[array.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsInt();
        return IntStream.of(values);
    });
}
