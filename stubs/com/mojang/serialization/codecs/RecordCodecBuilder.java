// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: builds a JSON-object codec from fields and a constructor.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    final Function<JsonObject, F> decoder;
    final BiConsumer<O, JsonObject> encoder;

    private RecordCodecBuilder(Function<JsonObject, F> decoder, BiConsumer<O, JsonObject> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(MapCodec<F> field, Function<O, F> getter) {
        return new RecordCodecBuilder<>(field::decode, (o, object) -> field.encode(getter.apply(o), object));
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            record.encoder.accept(value, object);
            return object;
        }, json -> record.decoder.apply(json.getAsJsonObject()));
    }

    @SafeVarargs
    private static <O> RecordCodecBuilder<O, O> build(Function<JsonObject, O> decoder, RecordCodecBuilder<O, ?>... fields) {
        return new RecordCodecBuilder<>(decoder, (o, object) -> {
            for (RecordCodecBuilder<O, ?> field : fields) field.encoder.accept(o, object);
        });
    }

    /**
     * Only groups of 4, 8 and 14 fields exist here, while DataFixerUpper's Instance offers group
     * for every count from 1 to 16.
     */
    public static final class Instance<O> {

        public <T1,T2,T3,T4> P4<O, T1,T2,T3,T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }

        public <T1,T2,T3,T4,T5,T6,T7,T8> P8<O, T1,T2,T3,T4,T5,T6,T7,T8> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8) {
            return new P8<>(f1, f2, f3, f4, f5, f6, f7, f8);
        }

        public <T1,T2,T3,T4,T5,T6,T7,T8,T9,T10,T11,T12,T13,T14> P14<O, T1,T2,T3,T4,T5,T6,T7,T8,T9,T10,T11,T12,T13,T14> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10, RecordCodecBuilder<O, T11> f11, RecordCodecBuilder<O, T12> f12, RecordCodecBuilder<O, T13> f13, RecordCodecBuilder<O, T14> f14) {
            return new P14<>(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14);
        }

    }

    public interface F4<T1,T2,T3,T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    public record P4<O, T1,T2,T3,T4>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F4<T1,T2,T3,T4, O> function) {
            // Decoders run in field order and the first failure throws, so only one error is
            // reported and later fields are never read; DataFixerUpper decodes every field and
            // combines their errors.
            return build(j -> function.apply(f1.decoder.apply(j), f2.decoder.apply(j), f3.decoder.apply(j), f4.decoder.apply(j)), f1, f2, f3, f4);
        }
    }

    public interface F8<T1,T2,T3,T4,T5,T6,T7,T8, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    public record P8<O, T1,T2,T3,T4,T5,T6,T7,T8>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F8<T1,T2,T3,T4,T5,T6,T7,T8, O> function) {
            return build(j -> function.apply(f1.decoder.apply(j), f2.decoder.apply(j), f3.decoder.apply(j), f4.decoder.apply(j), f5.decoder.apply(j), f6.decoder.apply(j), f7.decoder.apply(j), f8.decoder.apply(j)), f1, f2, f3, f4, f5, f6, f7, f8);
        }
    }

    public interface F14<T1,T2,T3,T4,T5,T6,T7,T8,T9,T10,T11,T12,T13,T14, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13, T14 t14);
    }

    public record P14<O, T1,T2,T3,T4,T5,T6,T7,T8,T9,T10,T11,T12,T13,T14>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10, RecordCodecBuilder<O, T11> f11, RecordCodecBuilder<O, T12> f12, RecordCodecBuilder<O, T13> f13, RecordCodecBuilder<O, T14> f14) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F14<T1,T2,T3,T4,T5,T6,T7,T8,T9,T10,T11,T12,T13,T14, O> function) {
            return build(j -> function.apply(f1.decoder.apply(j), f2.decoder.apply(j), f3.decoder.apply(j), f4.decoder.apply(j), f5.decoder.apply(j), f6.decoder.apply(j), f7.decoder.apply(j), f8.decoder.apply(j), f9.decoder.apply(j), f10.decoder.apply(j), f11.decoder.apply(j), f12.decoder.apply(j), f13.decoder.apply(j), f14.decoder.apply(j)), f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14);
        }
    }

}
