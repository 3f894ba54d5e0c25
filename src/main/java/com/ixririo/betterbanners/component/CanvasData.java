/*
 * Holds a pixel canvas with its display and redstone settings, and converts it for saving and for
 * the network. The pixels may hold several animation frames stored end to end in one int array.
 * CODEC maps the record to named fields for persistence, and STREAM_CODEC writes it as a compact
 * binary sequence; both rebuild the same record. Static tier tables turn a tier number into a
 * width and height, and the factory, resampling and frame-selection methods build on those tables.
 * The with-methods and the resampler return a new record instead of changing the current one.
 */
package com.ixririo.betterbanners.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.util.BannerItemHelper;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Pixels are laid out frame by frame, and each frame row by row, so the pixel at x, y in frame f
 * sits at f * width * height + y * width + x.
 */
public record CanvasData(
    int resolutionTier, 
    int width,
    int height,
    int[] pixels,
    boolean glowing,
    int frameCount, 
    int frameTicks,
    boolean isTapestry,
    boolean isPingPong,
    int redstoneMode, 
    int redstoneAction, 
    int rangeStart, 
    int rangeEnd,
    int resetTimeoutTicks 
) {
    /**
     * Only resolutionTier, width, height and pixels are required when reading; the other fields
     * fall back to the listed defaults. On decode, frameCount and frameTicks are raised to at
     * least 1, so a saved 0 loads as 1. The pixel stream is collected into a fresh array.
     */
    public static final Codec<CanvasData> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.INT.fieldOf("resolutionTier").forGetter(CanvasData::resolutionTier),
            Codec.INT.fieldOf("width").forGetter(CanvasData::width),
            Codec.INT.fieldOf("height").forGetter(CanvasData::height),
            Codec.INT_STREAM.fieldOf("pixels").forGetter(data -> Arrays.stream(data.pixels)),
            Codec.BOOL.optionalFieldOf("glowing", false).forGetter(CanvasData::glowing),
            Codec.INT.optionalFieldOf("frameCount", 1).forGetter(CanvasData::frameCount),
            Codec.INT.optionalFieldOf("frameTicks", 5).forGetter(CanvasData::frameTicks),
            Codec.BOOL.optionalFieldOf("isTapestry", false).forGetter(CanvasData::isTapestry),
            Codec.BOOL.optionalFieldOf("isPingPong", false).forGetter(CanvasData::isPingPong),
            Codec.INT.optionalFieldOf("redstoneMode", 0).forGetter(CanvasData::redstoneMode),
            Codec.INT.optionalFieldOf("redstoneAction", 0).forGetter(CanvasData::redstoneAction),
            Codec.INT.optionalFieldOf("rangeStart", 0).forGetter(CanvasData::rangeStart),
            Codec.INT.optionalFieldOf("rangeEnd", 0).forGetter(CanvasData::rangeEnd),
            Codec.INT.optionalFieldOf("resetTimeoutTicks", 40).forGetter(CanvasData::resetTimeoutTicks)
        ).apply(instance, (tier, w, h, stream, glow, fCount, fTicks, tap, ping, rMode, rAction, rStart, rEnd, rTimeout) -> 
            new CanvasData(tier, w, h, stream.toArray(), glow, Math.max(1, fCount), Math.max(1, fTicks), tap, ping, rMode, rAction, rStart, rEnd, rTimeout)));

    /**
     * Writes a fixed four-byte length, then each value as a fixed four-byte int, so an array of
     * 800 pixels takes 3204 bytes.
     */
    public static final StreamCodec<ByteBuf, int[]> INT_ARRAY_CODEC = new StreamCodec<>() {
        @Override
        public int[] decode(ByteBuf buf) {
            int len = buf.readInt();
            // Rejects a negative length, or one claiming more ints than the unread bytes could
            // hold, before allocating the array. A corrupt length such as two billion therefore
            // fails with a DecoderException instead of attempting a huge array.
            if (len < 0 || len > buf.readableBytes() / Integer.BYTES) {
                throw new DecoderException("Invalid int array length: " + len);
            }
            int[] arr = new int[len];
            for (int i = 0; i < len; i++) arr[i] = buf.readInt();
            return arr;
        }

        @Override
        public void encode(ByteBuf buf, int[] val) {
            buf.writeInt(val.length);
            for (int i : val) buf.writeInt(i);
        }
    };

    /**
     * Numbers go out as VarInts and flags as booleans. Decode reads the fields in exactly the
     * order encode writes them, so adding or moving a field means changing both methods together.
     */
    public static final StreamCodec<ByteBuf, CanvasData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CanvasData decode(ByteBuf buf) {
            int tier = ByteBufCodecs.VAR_INT.decode(buf);
            int width = ByteBufCodecs.VAR_INT.decode(buf);
            int height = ByteBufCodecs.VAR_INT.decode(buf);
            int[] pixels = INT_ARRAY_CODEC.decode(buf);
            boolean glowing = ByteBufCodecs.BOOL.decode(buf);
            int frames = ByteBufCodecs.VAR_INT.decode(buf);
            int ticks = ByteBufCodecs.VAR_INT.decode(buf);
            boolean tap = ByteBufCodecs.BOOL.decode(buf);
            boolean ping = ByteBufCodecs.BOOL.decode(buf);
            int rMode = ByteBufCodecs.VAR_INT.decode(buf);
            int rAction = ByteBufCodecs.VAR_INT.decode(buf);
            int rStart = ByteBufCodecs.VAR_INT.decode(buf);
            int rEnd = ByteBufCodecs.VAR_INT.decode(buf);
            int rTimeout = ByteBufCodecs.VAR_INT.decode(buf);
            return new CanvasData(tier, width, height, pixels, glowing, frames, ticks, tap, ping, rMode, rAction, rStart, rEnd, rTimeout);
        }

        @Override
        public void encode(ByteBuf buf, CanvasData data) {
            ByteBufCodecs.VAR_INT.encode(buf, data.resolutionTier);
            ByteBufCodecs.VAR_INT.encode(buf, data.width);
            ByteBufCodecs.VAR_INT.encode(buf, data.height);
            INT_ARRAY_CODEC.encode(buf, data.pixels);
            ByteBufCodecs.BOOL.encode(buf, data.glowing);
            ByteBufCodecs.VAR_INT.encode(buf, data.frameCount);
            ByteBufCodecs.VAR_INT.encode(buf, data.frameTicks);
            ByteBufCodecs.BOOL.encode(buf, data.isTapestry);
            ByteBufCodecs.BOOL.encode(buf, data.isPingPong);
            ByteBufCodecs.VAR_INT.encode(buf, data.redstoneMode);
            ByteBufCodecs.VAR_INT.encode(buf, data.redstoneAction);
            ByteBufCodecs.VAR_INT.encode(buf, data.rangeStart);
            ByteBufCodecs.VAR_INT.encode(buf, data.rangeEnd);
            ByteBufCodecs.VAR_INT.encode(buf, data.resetTimeoutTicks);
        }
    };

    /**
     * Builds a single-frame canvas with the same defaults the CODEC uses for absent fields: no
     * glow, one frame, five ticks per frame, no tapestry or ping-pong, redstone settings of zero
     * and a 40-tick reset timeout.
     */
    public CanvasData(int resolutionTier, int width, int height, int[] pixels) {
        this(resolutionTier, width, height, pixels, false, 1, 5, false, false, 0, 0, 0, 0, 40);
    }
    
    /**
     * Works like the four-argument form, but clamps frameCount to at least 1.
     */
    public CanvasData(int resolutionTier, int width, int height, int[] pixels, boolean glowing, int frameCount) {
        this(resolutionTier, width, height, pixels, glowing, Math.max(1, frameCount), 5, false, false, 0, 0, 0, 0, 40);
    }

    /**
     * Also clamps frameTicks to at least 1 and sets the tapestry flag; ping-pong and the redstone
     * settings keep their defaults.
     */
    public CanvasData(int resolutionTier, int width, int height, int[] pixels, boolean glowing, int frameCount, int frameTicks, boolean isTapestry) {
        this(resolutionTier, width, height, pixels, glowing, Math.max(1, frameCount), Math.max(1, frameTicks), isTapestry, false, 0, 0, 0, 0, 40);
    }

    /**
     * Shortcut for createEmptyWithColor using a fixed default fill colour.
     */
    public static CanvasData createEmpty(int resolutionTier) {
        return createEmptyWithColor(resolutionTier, 0xFFFFFFFF);
    }

    /**
     * Builds a single-frame canvas sized by the tier table, with every pixel set to baseColor. An
     * unknown tier gets the 20x40 fallback size.
     */
    public static CanvasData createEmptyWithColor(int resolutionTier, int baseColor) {
        int[] res = getDimensionsForTier(resolutionTier);
        int w = res[0];
        int h = res[1];
        int[] px = new int[w * h];
        Arrays.fill(px, baseColor);
        return new CanvasData(resolutionTier, w, h, px, false, 1, 5, false, false, 0, 0, 0, 0, 40);
    }

    /**
     * Maps game time to a frame index, advancing one frame every frameTicks ticks; a single frame
     * always yields 0. With 3 frames and 5 ticks, time 37 gives 37 / 5 = 7, and 7 % 3 = 1.
     */
    public int getAnimationFrame(long gameTimeTicks) {
        if (this.frameCount <= 1) return 0;
        int t = Math.max(1, this.frameTicks);
        
        // Ping-pong only applies from three frames up; with two frames the plain loop already
        // alternates 0, 1.
        if (this.isPingPong && this.frameCount > 2) {
            // Plays forward to the last frame, then mirrors back toward the first
            int cycle = 2 * (this.frameCount - 1);
            int step = (int) ((gameTimeTicks / t) % cycle);
            // With 4 frames the cycle is 6 steps; steps 4 and 5 fold to 6 - 4 = 2 and 6 - 5 = 1,
            // giving the sequence 0, 1, 2, 3, 2, 1.
            if (step >= this.frameCount) {
                step = cycle - step;
            }
            return step;
        } else {
            return (int) ((gameTimeTicks / t) % this.frameCount);
        }
    }

    /**
     * Returns a copy of one frame's slice when the index is valid. For a single-frame canvas, an
     * index outside 0 to frameCount - 1, or an array too short to hold that frame, it returns the
     * whole pixels array itself rather than a copy.
     */
    public int[] getFramePixels(int frameIndex) {
        if (this.frameCount <= 1) return this.pixels;
        
        int frameSize = this.width * this.height;
        if (frameIndex < 0 || frameIndex >= this.frameCount || this.pixels.length < (frameIndex + 1) * frameSize) {
            return this.pixels; 
        }
        // For a 20x40 canvas each frame is 800 ints, so frame 2 is copied from index 1600 up to
        // 2400.
        return Arrays.copyOfRange(this.pixels, frameIndex * frameSize, (frameIndex + 1) * frameSize);
    }

    /**
     * The with-methods copy every other field and pass the same pixels array reference into the
     * new record.
     */
    public CanvasData withGlowing(boolean isGlowing) {
        return new CanvasData(this.resolutionTier, this.width, this.height, this.pixels, isGlowing, this.frameCount, this.frameTicks, this.isTapestry, this.isPingPong, this.redstoneMode, this.redstoneAction, this.rangeStart, this.rangeEnd, this.resetTimeoutTicks);
    }
    
    public CanvasData withTapestry(boolean isTapestry) {
        return new CanvasData(this.resolutionTier, this.width, this.height, this.pixels, this.glowing, this.frameCount, this.frameTicks, isTapestry, this.isPingPong, this.redstoneMode, this.redstoneAction, this.rangeStart, this.rangeEnd, this.resetTimeoutTicks);
    }

    public CanvasData withPingPong(boolean isPingPong) {
        return new CanvasData(this.resolutionTier, this.width, this.height, this.pixels, this.glowing, this.frameCount, this.frameTicks, this.isTapestry, isPingPong, this.redstoneMode, this.redstoneAction, this.rangeStart, this.rangeEnd, this.resetTimeoutTicks);
    }

    public CanvasData upsampleToTier(int targetTier) {
        return upsampleToTier(targetTier, getDimensionsForTier(targetTier));
    }

    /**
     * Resamples every frame to newDims by nearest neighbour, which works for shrinking as well as
     * enlarging. Returns this unchanged when targetTier equals the current tier, without looking
     * at newDims. Expects pixels to hold frameCount full frames of width by height.
     */
    public CanvasData upsampleToTier(int targetTier, int[] newDims) {
        if (targetTier == this.resolutionTier) return this;
        int targetW = newDims[0];
        int targetH = newDims[1];
        
        int frameSize = this.width * this.height;
        int targetFrameSize = targetW * targetH;
        int[] newPixels = new int[targetFrameSize * this.frameCount];
        
        for (int f = 0; f < this.frameCount; f++) {
            int srcOffset = f * frameSize;
            int dstOffset = f * targetFrameSize;
            
            for (int y = 0; y < targetH; y++) {
                for (int x = 0; x < targetW; x++) {
                    // Each target coordinate is scaled back into source space and truncated. For
                    // width 20 and targetW 40, x = 7 maps to 7 / 40 * 20 = 3.5, which becomes
                    // source column 3. The min keeps float rounding from landing on width or
                    // height.
                    int srcY = Math.min(height - 1, (int)(((float) y / targetH) * height));
                    int srcX = Math.min(width - 1, (int)(((float) x / targetW) * width));
                    newPixels[dstOffset + y * targetW + x] = this.pixels[srcOffset + srcY * width + srcX];
                }
            }
        }
        return new CanvasData(targetTier, targetW, targetH, newPixels, glowing, frameCount, frameTicks, isTapestry, isPingPong, redstoneMode, redstoneAction, rangeStart, rangeEnd, resetTimeoutTicks);
    }

    /**
     * Returns a new array on each call, so callers may modify it. Tiers 0 to 5 are twice as tall
     * as they are wide, and tiers 101 to 109 are painting sizes.
     */
    public static int[] getDimensionsForTier(int tier) {
        return switch (tier) {
            case 0 -> new int[]{20, 40};
            case 1 -> new int[]{40, 80};
            case 2 -> new int[]{60, 120};
            case 3 -> new int[]{80, 160};
            case 4 -> new int[]{160, 320};
            case 5 -> new int[]{320, 640};
            
            case 101 -> new int[]{32, 32};   
            case 102 -> new int[]{64, 32};   
            case 103 -> new int[]{32, 64};   
            case 104 -> new int[]{64, 64};   
            case 105 -> new int[]{96, 64};   
            case 106 -> new int[]{96, 96};   
            case 107 -> new int[]{128, 64};  
            case 108 -> new int[]{128, 96};  
            case 109 -> new int[]{128, 128}; 
            
            // Any tier not listed, including negative ones, falls back to the tier-0 size.
            default -> new int[]{20, 40};
        };
    }

    /**
     * Gives landscape counterparts of tiers 0 to 4, with width and height swapped; tier 5 and any
     * other tier fall back to 40x20.
     */
    public static int[] getFlagDimensionsForTier(int tier) {
        return switch (tier) {
            case 0 -> new int[]{40, 20};
            case 1 -> new int[]{80, 40};
            case 2 -> new int[]{120, 60};
            case 3 -> new int[]{160, 80};
            case 4 -> new int[]{320, 160};
            default -> new int[]{40, 20};
        };
    }

    /**
     * Picks the size table by item. A null or empty stack uses the tier table, a flag item uses
     * the flag table, a vanilla or mod painting is fixed at 32x32 whatever the tier, and anything
     * else uses the tier table. The flag check runs first, so it takes precedence.
     */
    public static int[] getDimensionsForItem(ItemStack stack, int tier) {
        if (stack == null || stack.isEmpty()) {
            return getDimensionsForTier(tier);
        }
        if (BannerItemHelper.isSupplementariesFlag(stack)) {
            return getFlagDimensionsForTier(tier);
        }
        if (stack.is(Items.PAINTING) || stack.is(ModItems.CUSTOM_PAINTING.get())) {
            return new int[]{32, 32};
        }
        return getDimensionsForTier(tier);
    }

    /**
     * Returns the highest tier, from 5 down to 0, whose size fits inside w by h. For 100x200, tier
     * 4 needs 160x320 and fails, while tier 3 needs 80x160 and fits, giving 3. Sizes below 20x40
     * give 0, and painting tiers 101 to 109 are never returned.
     */
    public static int getTierForDimensions(int w, int h) {
        for (int t = 5; t >= 0; t--) {
            int[] dimensions = getDimensionsForTier(t);
            if (w >= dimensions[0] && h >= dimensions[1]) {
                return t;
            }
        }
        return 0;
    }

    /**
     * Maps tiers 0 to 5 to the number shown in getTierName's label; other tiers, including
     * painting tiers, fall back to 144.
     */
    public static int getResolutionForTier(int tier) {
        return switch (tier) {
            case 0 -> 144;
            case 1 -> 240;
            case 2 -> 360;
            case 3 -> 480;
            case 4 -> 720;
            case 5 -> 1080;
            default -> 144;
        };
    }

    /**
     * Gives a readable label for each tier; unlisted tiers show as Custom with the raw number.
     */
    public static String getTierName(int tier) {
        return switch (tier) {
            case 0 -> "144p (20x40)";
            case 1 -> "240p (40x80)";
            case 2 -> "360p (60x120)";
            case 3 -> "480p (80x160)";
            case 4 -> "720p HD (160x320)";
            case 5 -> "1080p FHD (320x640)";
            case 101 -> "Painting 1x1 (32x32)";
            case 102 -> "Painting 2x1 (64x32)";
            case 103 -> "Painting 1x2 (32x64)";
            case 104 -> "Painting 2x2 (64x64)";
            case 105 -> "Painting 3x2 (96x64)";
            case 106 -> "Painting 3x3 (96x96)";
            case 107 -> "Painting 4x2 (128x64)";
            case 108 -> "Painting 4x3 (128x96)";
            case 109 -> "Painting 4x4 (128x128)";
            default -> "Custom (" + tier + ")";
        };
    }

    /**
     * A record's generated equals compares array fields by reference, so this override compares
     * pixels by content; two canvases with identical pixels are then equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CanvasData that = (CanvasData) o;
        return resolutionTier == that.resolutionTier && width == that.width && height == that.height && 
               glowing == that.glowing && frameCount == that.frameCount && frameTicks == that.frameTicks && 
               isTapestry == that.isTapestry && isPingPong == that.isPingPong && redstoneMode == that.redstoneMode && 
               redstoneAction == that.redstoneAction && rangeStart == that.rangeStart && rangeEnd == that.rangeEnd &&
               resetTimeoutTicks == that.resetTimeoutTicks &&
               Arrays.equals(pixels, that.pixels);
    }

    @Override
    public int hashCode() {
        // Hashes the pixel contents rather than the array identity, to stay consistent with
        // equals.
        int result = Objects.hash(resolutionTier, width, height, glowing, frameCount, frameTicks, isTapestry, isPingPong, redstoneMode, redstoneAction, rangeStart, rangeEnd, resetTimeoutTicks);
        result = 31 * result + Arrays.hashCode(pixels);
        return result;
    }
}
