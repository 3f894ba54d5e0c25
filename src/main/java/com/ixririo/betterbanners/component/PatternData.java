/*
 * Holds a named pixel grid stored row by row, and converts it for saving and for the network,
 * reusing the canvas int-array codec for the pixels. upsampleToTier resamples the grid to the size
 * CanvasData gives for a tier, so a pattern matches canvases of that tier.
 */
package com.ixririo.betterbanners.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record PatternData(
    String name,
    int width,
    int height,
    int[] pixels
) {
    public static final Codec<PatternData> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.STRING.fieldOf("name").forGetter(PatternData::name),
            Codec.INT.fieldOf("width").forGetter(PatternData::width),
            Codec.INT.fieldOf("height").forGetter(PatternData::height),
            Codec.INT_STREAM.fieldOf("pixels").forGetter(data -> Arrays.stream(data.pixels))
        ).apply(instance, (name, w, h, stream) -> new PatternData(name, w, h, stream.toArray()))
    );

    /**
     * Fields go onto the wire in the listed order: the name, then width and height as VarInts,
     * then the pixels.
     */
    public static final StreamCodec<ByteBuf, PatternData> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, PatternData::name,
        ByteBufCodecs.VAR_INT, PatternData::width,
        ByteBufCodecs.VAR_INT, PatternData::height,
        CanvasData.INT_ARRAY_CODEC, PatternData::pixels,
        PatternData::new
    );

    /**
     * Compares the target size, not the tier, so a pattern already at that size is returned as is.
     * Uses the same truncating nearest-neighbour mapping as CanvasData; a source index beyond the
     * pixels array, or a null array, yields 0.
     */
    public PatternData upsampleToTier(int targetTier) {
        int[] dims = CanvasData.getDimensionsForTier(targetTier);
        int targetW = dims[0];
        int targetH = dims[1];

        if (targetW == this.width && targetH == this.height) {
            return this;
        }

        int[] newPixels = new int[targetW * targetH];
        for (int ty = 0; ty < targetH; ty++) {
            int sy = Math.min(this.height - 1, (int) (((float) ty / targetH) * this.height));
            for (int tx = 0; tx < targetW; tx++) {
                int sx = Math.min(this.width - 1, (int) (((float) tx / targetW) * this.width));
                newPixels[ty * targetW + tx] = pixels != null && sy * this.width + sx < pixels.length 
                        ? pixels[sy * this.width + sx] 
                        : 0;
            }
        }
        return new PatternData(this.name, targetW, targetH, newPixels);
    }
}
