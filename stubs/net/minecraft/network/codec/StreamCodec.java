// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamCodec: writes and reads a value on a netty buffer.
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    interface StreamEncoder<O, T> {
        void encode(O buf, T value);
    }

    interface StreamDecoder<I, T> {
        T decode(I buf);
    }

    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }
        };
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> self = this;
        return of((buf, o) -> self.encode(buf, from.apply(o)), buf -> to.apply(self.decode(buf)));
    }

    /** The same codec, for a narrower buffer type. */
    @SuppressWarnings("unchecked")
    default <S extends B> StreamCodec<S, V> cast() {
        return (StreamCodec<S, V>) this;
    }

    interface Function1<T1, R> {
        R apply(T1 t1);
    }

    /**
     * Only one-, two- and four-field composites exist here. The game also has three-field and
     * larger ones, which take DataFixerUpper's Function3 and up rather than these nested
     * interfaces.
     */
    static <B, C, T1> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            Function1<T1, C> factory) {
        return of((buf, value) -> { c1.encode(buf, g1.apply(value)); }, buf -> factory.apply(c1.decode(buf)));
    }

    interface Function2<T1, T2, R> {
        R apply(T1 t1, T2 t2);
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            Function2<T1, T2, C> factory) {
        return of((buf, value) -> { c1.encode(buf, g1.apply(value)); c2.encode(buf, g2.apply(value)); }, buf -> factory.apply(c1.decode(buf), c2.decode(buf)));
    }

    interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            Function4<T1, T2, T3, T4, C> factory) {
        return of((buf, value) -> { c1.encode(buf, g1.apply(value)); c2.encode(buf, g2.apply(value)); c3.encode(buf, g3.apply(value)); c4.encode(buf, g4.apply(value)); }, buf -> factory.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf), c4.decode(buf)));
    }
}
