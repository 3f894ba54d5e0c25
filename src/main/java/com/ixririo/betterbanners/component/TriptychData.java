/*
 * Describes a three-panel arrangement: an optional canvas for each of the left, center and right
 * panels, a cut shape per panel, and two spacing values. CODEC stores each canvas under its own
 * optional key, and STREAM_CODEC writes the same eight fields in declaration order; both hand the
 * canvases to CanvasData's codecs. The convenience constructors fill in defaults, and the
 * with-methods replace a single number while keeping every other field.
 */
package com.ixririo.betterbanners.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record TriptychData(
    Optional<CanvasData> leftCanvas,
    Optional<CanvasData> centerCanvas,
    Optional<CanvasData> rightCanvas,
    BannerCut leftCut,
    BannerCut centerCut,
    BannerCut rightCut,
    int spacing,
    int sideWidth
) {
    /**
     * An absent canvas key loads as an empty Optional. Absent cuts default to swallowtail on the
     * sides and a rounded shield in the center, and spacing and side_width default to 0.
     */
    public static final Codec<TriptychData> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            CanvasData.CODEC.optionalFieldOf("left_canvas").forGetter(TriptychData::leftCanvas),
            CanvasData.CODEC.optionalFieldOf("center_canvas").forGetter(TriptychData::centerCanvas),
            CanvasData.CODEC.optionalFieldOf("right_canvas").forGetter(TriptychData::rightCanvas),
            BannerCut.CODEC.optionalFieldOf("left_cut", BannerCut.SWALLOWTAIL).forGetter(TriptychData::leftCut),
            BannerCut.CODEC.optionalFieldOf("center_cut", BannerCut.ROUNDED_SHIELD).forGetter(TriptychData::centerCut),
            BannerCut.CODEC.optionalFieldOf("right_cut", BannerCut.SWALLOWTAIL).forGetter(TriptychData::rightCut),
            Codec.INT.optionalFieldOf("spacing", 0).forGetter(TriptychData::spacing),
            Codec.INT.optionalFieldOf("side_width", 0).forGetter(TriptychData::sideWidth)
        ).apply(instance, TriptychData::new)
    );

    /**
     * Each optional canvas is preceded by a one-byte presence flag, so an empty panel costs one
     * byte. Decode relies on Java evaluating constructor arguments left to right, which reads the
     * fields in the same order encode writes them.
     */
    public static final StreamCodec<ByteBuf, TriptychData> STREAM_CODEC = StreamCodec.of(
        (buf, data) -> {
            ByteBufCodecs.optional(CanvasData.STREAM_CODEC).encode(buf, data.leftCanvas);
            ByteBufCodecs.optional(CanvasData.STREAM_CODEC).encode(buf, data.centerCanvas);
            ByteBufCodecs.optional(CanvasData.STREAM_CODEC).encode(buf, data.rightCanvas);
            BannerCut.STREAM_CODEC.encode(buf, data.leftCut);
            BannerCut.STREAM_CODEC.encode(buf, data.centerCut);
            BannerCut.STREAM_CODEC.encode(buf, data.rightCut);
            ByteBufCodecs.VAR_INT.encode(buf, data.spacing);
            ByteBufCodecs.VAR_INT.encode(buf, data.sideWidth);
        },
        buf -> new TriptychData(
            ByteBufCodecs.optional(CanvasData.STREAM_CODEC).decode(buf),
            ByteBufCodecs.optional(CanvasData.STREAM_CODEC).decode(buf),
            ByteBufCodecs.optional(CanvasData.STREAM_CODEC).decode(buf),
            BannerCut.STREAM_CODEC.decode(buf),
            BannerCut.STREAM_CODEC.decode(buf),
            BannerCut.STREAM_CODEC.decode(buf),
            ByteBufCodecs.VAR_INT.decode(buf),
            ByteBufCodecs.VAR_INT.decode(buf)
        )
    );

    /**
     * Works like the canonical constructor, with sideWidth set to 0.
     */
    public TriptychData(Optional<CanvasData> leftCanvas, Optional<CanvasData> centerCanvas, Optional<CanvasData> rightCanvas, BannerCut leftCut, BannerCut centerCut, BannerCut rightCut, int spacing) {
        this(leftCanvas, centerCanvas, rightCanvas, leftCut, centerCut, rightCut, spacing, 0);
    }

    /**
     * A null canvas becomes an empty panel; the cuts and spacing take the same defaults as the
     * CODEC.
     */
    public TriptychData(CanvasData left, CanvasData center, CanvasData right) {
        this(Optional.ofNullable(left), Optional.ofNullable(center), Optional.ofNullable(right), 
                BannerCut.SWALLOWTAIL, BannerCut.ROUNDED_SHIELD, BannerCut.SWALLOWTAIL, 0, 0);
    }

    /**
     * Returns a new triptych that shares its canvas Optionals with this one rather than copying
     * them.
     */
    public TriptychData withSpacing(int newSpacing) {
        return new TriptychData(leftCanvas, centerCanvas, rightCanvas, leftCut, centerCut, rightCut, newSpacing, sideWidth);
    }

    public TriptychData withSideWidth(int newSideWidth) {
        return new TriptychData(leftCanvas, centerCanvas, rightCanvas, leftCut, centerCut, rightCut, spacing, newSideWidth);
    }
}
