/*
 * Checks the banner data model: the tier tables that give banner, flag and painting sizes and turn
 * sizes back into tiers, nearest-neighbour upsampling of multi-frame pixel arrays, animation frame
 * timing in loop and ping-pong modes, the cut-shape masks, and codec round trips. The registries
 * are set up once before any test, so item stacks and registry-backed codecs can be built. Every
 * codec check goes through roundTrip, which encodes and decodes through both the JSON codec and
 * the byte-buffer stream codec and compares a key the caller picks.
 */
package com.ixririo.betterbanners.component;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.init.ModItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.NbtOps;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataModelTest {
    @BeforeAll
    static void registries() {
        // Runs once for the class; the ItemStack constructions in the tier test need these items
        // registered.
        TestRegistries.register();
    }

    @Test
    void tierTablesGiveBannerFlagAndPaintingSizes() {
        assertArrayEquals(new int[]{20, 40}, CanvasData.getDimensionsForTier(0));
        assertArrayEquals(new int[]{320, 640}, CanvasData.getDimensionsForTier(5));
        // Tier 105 is not a banner tier: it gives 96x64, which is wider than tall, while the
        // banner tiers above are twice as tall as wide.
        assertArrayEquals(new int[]{96, 64}, CanvasData.getDimensionsForTier(105));
        // At the same tier 1 a flag gets 80x40, the banner's 40x80 on its side, and the painting
        // item at tier 3 gets 32x32, so the item chooses the table as well as the tier.
        assertArrayEquals(new int[]{80, 40}, CanvasData.getDimensionsForItem(new ItemStack(TestRegistries.redFlag), 1));
        assertArrayEquals(new int[]{40, 80}, CanvasData.getDimensionsForItem(new ItemStack(Items.RED_BANNER), 1));
        assertArrayEquals(new int[]{32, 32}, CanvasData.getDimensionsForItem(new ItemStack(ModItems.CUSTOM_PAINTING.get()), 3));
        assertEquals(3, CanvasData.getTierForDimensions(100, 200));
        // A 5x5 size matches no table entry and still maps to tier 0, the lowest.
        assertEquals(0, CanvasData.getTierForDimensions(5, 5));
        assertEquals(480, CanvasData.getResolutionForTier(3));
    }

    @Test
    void upsamplingRepeatsEachPixelOfEveryFrame() {
        // Two 20x40 frames sit back to back in one array, so frame 1 starts at index 800.
        int[] px = new int[20 * 40 * 2];
        px[0] = 0xFFFF0000;                 // frame 0, top-left
        // Index 819 is 800 + 19, which is frame 1's pixel at x=19, y=0.
        px[20 * 40 + 19] = 0xFF00FF00;      // frame 1, top-right
        // Going from tier 0 to tier 1 doubles each side, 20x40 to 40x80, and keeps both frames.
        CanvasData up = new CanvasData(0, 20, 40, px, false, 2).upsampleToTier(1);
        assertEquals(40, up.width());
        assertEquals(80 * 40 * 2, up.pixels().length);
        int[] f0 = up.getFramePixels(0);
        int[] f1 = up.getFramePixels(1);
        assertEquals(0xFFFF0000, f0[0]);
        // At width 40, index 41 is x=1, y=1, so the source pixel fills the 2x2 block at indices 0,
        // 1, 40 and 41; index 2 comes from source x=1 and stays 0.
        assertEquals(0xFFFF0000, f0[41]);
        assertEquals(0, f0[2]);
        // Source x=19 becomes x=38 and x=39 in frame 1, which shows that each frame is scaled on
        // its own.
        assertEquals(0xFF00FF00, f1[39]);
        assertEquals(0xFF00FF00, f1[38]);

        // A 20x40 pattern taken to tier 2 becomes 60x120, three times each side.
        PatternData pattern = new PatternData("p", 20, 40, new int[20 * 40]).upsampleToTier(2);
        assertEquals(60, pattern.width());
        assertEquals(120 * 60, pattern.pixels().length);
    }

    @Test
    void animationLoopsOrPingPongs() {
        // A 1x1 canvas with four frames; the asserts show the frame changes every 5 ticks.
        CanvasData loop = new CanvasData(0, 1, 1, new int[4], false, 4, 5, false);
        assertEquals(0, loop.getAnimationFrame(4));
        assertEquals(1, loop.getAnimationFrame(5));
        // Tick 20 is step 4, which wraps back to frame 0 when there are four frames.
        assertEquals(0, loop.getAnimationFrame(20));
        CanvasData ping = loop.withPingPong(true);
        // Ping-pong does not repeat the end frames, so one cycle has 6 steps (0,1,2,3,2,1) and
        // step 6 is frame 0 again.
        int[] expected = {0, 1, 2, 3, 2, 1, 0, 1};
        for (int step = 0; step < expected.length; step++) {
            assertEquals(expected[step], ping.getAnimationFrame(step * 5L), "step " + step);
        }
        // An empty canvas stays on frame 0 at any tick.
        assertEquals(0, CanvasData.createEmpty(0).getAnimationFrame(123));
    }

    @Test
    void cutMasksTrimTheLowerBanner() {
        // Pixels are checked on a 20x40 grid where row 39 is the bottom row; the rectangle keeps
        // the bottom-left corner and the chevron drops it.
        assertTrue(BannerCut.RECTANGLE.isPixelSolid(0, 39, 20, 40));
        assertFalse(BannerCut.CHEVRON.isPixelSolid(0, 39, 20, 40));
        assertTrue(BannerCut.CHEVRON.isPixelSolid(10, 37, 20, 40));
        // The swallowtail drops the bottom of the middle column but keeps the left edge at row 35.
        assertFalse(BannerCut.SWALLOWTAIL.isPixelSolid(10, 39, 20, 40));
        assertTrue(BannerCut.SWALLOWTAIL.isPixelSolid(0, 35, 20, 40));
        // The round buckler also drops the top-left corner, so a cut can trim the top of the
        // banner as well.
        assertFalse(BannerCut.ROUND_BUCKLER.isPixelSolid(0, 0, 20, 40));
        assertFalse(BannerCut.PENNANT.isPixelSolid(19, 39, 20, 40));
        // isInside takes fractions of width and height, and x=1.5 lies past the right edge.
        assertFalse(BannerCut.CHEVRON.isInside(1.5, 0.5));
        // Unknown names fall back to RECTANGLE; the upper-case constant name is accepted.
        assertEquals(BannerCut.RECTANGLE, BannerCut.byName("no_such_cut"));
        assertEquals(BannerCut.KITE_SHIELD, BannerCut.byName("KITE_SHIELD"));
    }

    @Test
    void codecsAndStreamCodecsRoundTrip() {
        // Every field of the 14-argument constructor is set, and the second pixel has alpha 0x80,
        // so a field or alpha bits lost in encoding would fail the compare.
        CanvasData canvas = new CanvasData(1, 2, 1, new int[]{0xFF112233, 0x80FFFFFF}, true, 1, 7, true, true, 2, 1, 0, 3, 60);
        PatternData pattern = new PatternData("Rose", 2, 1, new int[]{1, -1});
        // The empty middle slot checks that Optional.empty survives both codecs.
        TriptychData triptych = new TriptychData(Optional.of(canvas), Optional.empty(), Optional.of(canvas),
                BannerCut.PENNANT, BannerCut.CHEVRON, BannerCut.SCALLOP, 2, 3);

        roundTrip(CanvasData.CODEC, CanvasData.STREAM_CODEC, canvas, c -> c);
        // PatternData keeps the record's identity equality for its array, so it is compared by value.
        roundTrip(PatternData.CODEC, PatternData.STREAM_CODEC, pattern,
                p -> List.of(p.name(), p.width(), p.height(), Arrays.toString(p.pixels())));
        roundTrip(TriptychData.CODEC, TriptychData.STREAM_CODEC, triptych, t -> t);
        roundTrip(BannerCut.CODEC, BannerCut.STREAM_CODEC, BannerCut.TATTERED, c -> c);

        // Saved entities keep the canvas as NBT.
        assertEquals(canvas, CanvasData.CODEC.parse(NbtOps.INSTANCE,
                CanvasData.CODEC.encodeStart(NbtOps.INSTANCE, canvas).getOrThrow()).getOrThrow());
        // Old saves without the optional fields get their defaults.
        CanvasData minimal = CanvasData.CODEC.parse(JsonOps.INSTANCE, com.google.gson.JsonParser.parseString(
                "{\"resolutionTier\":0,\"width\":1,\"height\":1,\"pixels\":[5],\"frameCount\":0}")).getOrThrow();
        // The JSON has only the five fields shown, and it must decode to the same value the
        // four-argument constructor builds.
        assertEquals(new CanvasData(0, 1, 1, new int[]{5}), minimal);
    }

    /**
     * The key function turns each value into something with value equality before comparing, for
     * types whose own equals would not compare their contents.
     */
    private static <T> void roundTrip(Codec<T> codec, StreamCodec<ByteBuf, T> streamCodec, T value, Function<T, Object> key) {
        assertEquals(key.apply(value), key.apply(codec.parse(JsonOps.INSTANCE,
                codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow()).getOrThrow()));
        // A new unpooled buffer for each call means the decode reads only what this encode wrote.
        ByteBuf buf = Unpooled.buffer();
        streamCodec.encode(buf, value);
        assertEquals(key.apply(value), key.apply(streamCodec.decode(buf)));
        // Zero readable bytes left proves the decoder read exactly as many bytes as the encoder
        // wrote.
        assertEquals(0, buf.readableBytes());
    }
}
