// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.MapCodec: one field (or several) of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract A decode(JsonObject object);

    public abstract void encode(A value, JsonObject object);

    static <A> MapCodec<A> field(Codec<A> codec, String name) {
        return of((value, object) -> object.add(name, codec.encodeJson(value)), object -> {
            JsonElement json = object.get(name);
            if (json == null) throw new IllegalArgumentException("No key " + name + " in " + object);
            return codec.decodeJson(json);
        });
    }

    static <A> MapCodec<Optional<A>> optionalField(Codec<A> codec, String name) {
        return of((value, object) -> value.ifPresent(v -> object.add(name, codec.encodeJson(v))),
                object -> object.has(name) ? Optional.of(codec.decodeJson(object.get(name))) : Optional.empty());
    }

    static <A> MapCodec<A> of(java.util.function.BiConsumer<A, JsonObject> encoder, Function<JsonObject, A> decoder) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                return decoder.apply(object);
            }

            @Override
            public void encode(A value, JsonObject object) {
                encoder.accept(value, object);
            }
        };
    }

    /** Writes nothing and always reads the supplied value. */
    public static <A> MapCodec<A> unit(java.util.function.Supplier<A> value) {
        return of((a, object) -> { }, object -> value.get());
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return of((value, object) -> self.encode(from.apply(value), object), object -> to.apply(self.decode(object)));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(this, getter);
    }

}
