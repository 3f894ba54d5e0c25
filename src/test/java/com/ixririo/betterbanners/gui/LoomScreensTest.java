/*
 * Opens each loom screen through the shared test base, feeds it banners and patterns by slot
 * clicks, ticks it and renders a frame into a recording GuiGraphics. The frame's blit calls name
 * the dynamic texture each screen drew, and the test looks that texture up and reads it back pixel
 * by pixel. NativeImage stores ABGR, so expected colours appear with their red and blue bytes
 * swapped. Other checks read what the client sent to the server menu's output slots. One test
 * follows the brush presets screen through its saved config file and back to the loom.
 */
package com.ixririo.betterbanners.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.util.BrushManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * L1-L4: each loom opens from its block on the server; the client builds its menu from the data
 * sent, makes the screen and inits it; the screen draws, and picks up the banner put in its slot.
 * L5: the brush presets screen, opened from the Enhanced Loom.
 */
class LoomScreensTest extends LoomScreenTestBase {
    /** The test banner's canvas: a 20x40 sheet with one odd pixel at (1, 2). */
    private static final int SHEET = 0xFF445566, DOT = 0xFF112233;

    /**
     * Builds a blue banner whose tier-0 20x40 canvas is all SHEET except index 2*20+1, which is x
     * 1, y 2.
     */
    private static ItemStack paintedBanner() {
        int[] pixels = new int[20 * 40];
        Arrays.fill(pixels, SHEET);
        pixels[2 * 20 + 1] = DOT;
        ItemStack banner = new ItemStack(Items.BLUE_BANNER);
        banner.set(ModDataComponents.CANVAS_DATA.get(), new CanvasData(0, 20, 40, pixels));
        return banner;
    }

    /**
     * Renders with the mouse at (10, 10) and returns the recorded calls; a frame with no calls
     * fails the test.
     */
    private static List<GuiGraphics.Call> frame(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 10, 10, 0f);
        assertFalse(graphics.calls().isEmpty());
        return graphics.calls();
    }

    /** The dynamic texture the frame blitted under the given name, as NativeImage keeps it (ABGR). */
    private static DynamicTexture blitted(List<GuiGraphics.Call> calls, String name) {
        // Keeps the last blit whose texture path starts with the name, so a texture drawn twice
        // counts by its final draw; with no match, orElseThrow fails the test.
        ResourceLocation location = calls.stream().filter(c -> c.name().equals("blit"))
                .map(c -> (ResourceLocation) c.args().get(0))
                .filter(l -> l.getPath().startsWith(name)).reduce((a, b) -> b).orElseThrow();
        return assertInstanceOf(DynamicTexture.class, Minecraft.getInstance().getTextureManager().getTexture(location));
    }

    private static void assertShowsTheBanner(DynamicTexture texture) {
        assertEquals(20, texture.getPixels().getWidth());
        // 0xFF665544 is SHEET 0xFF445566 with red and blue swapped into ABGR order, and 0xFF332211
        // is DOT swapped the same way; width 20 shows the tier-0 size was kept.
        assertEquals(0xFF665544, texture.getPixels().getPixelRGBA(0, 0));
        assertEquals(0xFF332211, texture.getPixels().getPixelRGBA(1, 2));
    }

    @Test
    void enhancedLoomScreenDrawsAndLoadsTheBannerInSlot0() {
        EnhancedLoomScreen screen = open(ModBlocks.ENHANCED_LOOM.get(), ModMenuTypes.ENHANCED_LOOM_MENU.get(), EnhancedLoomScreen::new);
        press("Edit Studio");
        // Drawing once before anything is placed checks that the empty studio renders; the screen
        // takes up the placed banner at the tick that follows.
        frame(screen);
        place(paintedBanner(), 0);
        screen.tick();
        assertShowsTheBanner(blitted(frame(screen), "dynamic/betterbanners_screen_canvas"));
    }

    @Test
    void patternProviderScreenDrawsAndLoadsTheBannerBesideAnEmptyPattern() {
        PatternProviderScreen screen = open(ModBlocks.PATTERN_PROVIDER.get(), ModMenuTypes.PATTERN_PROVIDER_MENU.get(), PatternProviderScreen::new);
        press("Edit Pattern");
        frame(screen);
        // The banner goes in slot 1 and an empty pattern in slot 0, the same slots shift-clicking
        // routes them to.
        place(paintedBanner(), 1);
        place(new ItemStack(ModItems.EMPTY_PATTERN.get()), 0);
        screen.tick();
        assertShowsTheBanner(blitted(frame(screen), "dynamic/betterbanners_pattern_canvas"));
    }

    @Test
    void customLoomScreenDrawsLoadsTheBannerInSlot0AndSendsItsCanvas() {
        CustomLoomScreen screen = open(ModBlocks.CUSTOM_LOOM.get(), ModMenuTypes.CUSTOM_LOOM_MENU.get(), CustomLoomScreen::new);
        press("Cut Studio");
        frame(screen);
        place(paintedBanner(), 0);
        screen.tick();
        assertShowsTheBanner(blitted(frame(screen), "dynamic/betterbanners_custom_canvas"));
        // Loading sends the canvas, so the server's output is ready without an edit.
        ItemStack output = player.containerMenu.getSlot(1).getItem();
        assertTrue(output.is(Items.BLUE_BANNER));
        assertEquals(DOT, output.get(ModDataComponents.CANVAS_DATA.get()).pixels()[2 * 20 + 1]);
    }

    @Test
    void brushesButtonOpensThePresetsScreenWhereASizeChangeIsSaved() throws Exception {
        // Loads the presets before the loom opens, and the file they save to lies under the test's
        // temporary game directory.
        BrushManager.load();
        EnhancedLoomScreen loom = open(ModBlocks.ENHANCED_LOOM.get(), ModMenuTypes.ENHANCED_LOOM_MENU.get(), EnhancedLoomScreen::new);
        press("Edit Studio");
        press("Brushes");
        BrushPresetsScreen presets = assertInstanceOf(BrushPresetsScreen.class, minecraft.screen);
        frame(presets);

        // Choose the third preset ("Smooth Brush", 3 px) in the carousel, then its size's "+".
        int left = (presets.width - 320) / 2, top = (presets.height - 280) / 2;
        // Centring a 320x280 panel gives left and top; carousel cells start 12 px in and step 28
        // px, so the third cell starts at 68 and the click lands 12 px further, at 80, and 12 px
        // below the row top at 31.
        presets.mouseClicked(left + 12 + 2 * 28 + 12, top + 31 + 12, 0);
        press("+");
        // The size is saved as soon as "+" is pressed: the file already holds 4 for the third
        // entry, up from its 3, before Done.
        JsonArray saved = JsonParser.parseString(Files.readString(gameDir.resolve("config/betterbanners_brushes.json"))).getAsJsonArray();
        assertEquals("Smooth Brush", saved.get(2).getAsJsonObject().get("name").getAsString());
        assertEquals(4, saved.get(2).getAsJsonObject().get("size").getAsInt());

        // Done goes back to the loom, whose brush sidebar now shows the preset.
        press("\u2714 Done");
        assertSame(loom, minecraft.screen);
        EditBox size = (EditBox) loom.children().stream()
                .filter(c -> c instanceof EditBox box && box.getMessage().getString().equals("Size")).findFirst().orElseThrow();
        // The loom's Size box is found by its message rather than its text, and it now holds the
        // preset's 4.
        assertEquals("4", size.getValue());

        // Escape closes the same way: the next "+" reaches the sidebar too.
        press("Brushes");
        // Draws the reopened presets screen once before pressing "+", as on the first visit.
        frame(minecraft.screen);
        press("+");
        // Key code 256 is Escape.
        minecraft.screen.keyPressed(256, 0, 0);
        assertSame(loom, minecraft.screen);
        size = (EditBox) loom.children().stream()
                .filter(c -> c instanceof EditBox box && box.getMessage().getString().equals("Size")).findFirst().orElseThrow();
        // 5 shows that the second "+" also reached the sidebar after Escape, just as Done carried
        // the first.
        assertEquals("5", size.getValue());
    }

    // The rules of what each screen loads.

    @Test
    void enhancedLoomStartsABannerWithoutCanvasInItsBaseColourAtItsTierWithItsCutLeftOut() {
        EnhancedLoomScreen screen = open(ModBlocks.ENHANCED_LOOM.get(), ModMenuTypes.ENHANCED_LOOM_MENU.get(), EnhancedLoomScreen::new);
        press("Edit Studio");
        ItemStack banner = new ItemStack(Items.RED_BANNER);
        // The banner has no canvas, so the screen starts one; tier 1 gives 40x80, twice 20x40, and
        // tier 2 later gives 120 rows, three times 40.
        banner.set(ModDataComponents.BANNER_RESOLUTION.get(), 1);
        banner.set(ModDataComponents.BANNER_CUT.get(), BannerCut.CHEVRON);
        place(banner, 0);
        screen.tick();
        NativeImage image = blitted(frame(screen), "dynamic/betterbanners_screen_canvas").getPixels();
        assertEquals(80, image.getHeight());
        // (20, 10) holds the starting fill, 0xFF262EB0 in ABGR, the same value the Imagine Loom
        // test shows for an unpainted pixel of a red banner.
        assertEquals(0xFF262EB0, image.getPixelRGBA(20, 10));
        // (0, 79), the bottom-left corner, reads 0 because the chevron cut leaves it out.
        assertEquals(0, image.getPixelRGBA(0, 79));
    }

    @Test
    void patternProviderPrefersThePatternsOwnPixelsElseStartsBlankAtThePatternsTier() {
        PatternProviderScreen screen = open(ModBlocks.PATTERN_PROVIDER.get(), ModMenuTypes.PATTERN_PROVIDER_MENU.get(), PatternProviderScreen::new);
        press("Edit Pattern");
        ItemStack rose = new ItemStack(ModItems.CUSTOM_PATTERN.get());
        // A 4x2 pattern whose only set pixel is index 7, which is x 3, y 1.
        rose.set(ModDataComponents.PATTERN_DATA.get(), new PatternData("Rose", 4, 2, new int[] {0, 0, 0, 0, 0, 0, 0, DOT}));
        place(paintedBanner(), 1);
        // The banner goes in first, yet the pattern's own 4-wide pixels win over the banner's
        // 20x40 canvas.
        place(rose, 0);
        screen.tick();
        NativeImage image = blitted(frame(screen), "dynamic/betterbanners_pattern_canvas").getPixels();
        assertEquals(4, image.getWidth());
        assertEquals(0xFF332211, image.getPixelRGBA(3, 1));
        // The name field takes the pattern's name, and server output slot 2 receives the pattern
        // with its name and pixels intact.
        assertTrue(screen.children().stream().anyMatch(c -> c instanceof EditBox box && box.getValue().equals("Rose")));
        PatternData sent = player.containerMenu.getSlot(2).getItem().get(ModDataComponents.PATTERN_DATA.get());
        assertEquals("Rose", sent.name());
        assertEquals(DOT, sent.pixels()[7]);

        // A second open replaces the screen with a fresh one for the blank case.
        screen = open(ModBlocks.PATTERN_PROVIDER.get(), ModMenuTypes.PATTERN_PROVIDER_MENU.get(), PatternProviderScreen::new);
        press("Edit Pattern");
        ItemStack empty = new ItemStack(ModItems.EMPTY_PATTERN.get());
        // An empty pattern at tier 2 with no pixels of its own starts blank at 60x120; (30, 60) is
        // its centre and reads 0.
        empty.set(ModDataComponents.BANNER_RESOLUTION.get(), 2);
        place(empty, 0);
        screen.tick();
        image = blitted(frame(screen), "dynamic/betterbanners_pattern_canvas").getPixels();
        assertEquals(120, image.getHeight());
        assertEquals(0, image.getPixelRGBA(30, 60));
    }

    @Test
    void imagineLoomPreviewsUnpaintedPixelsInTheBannersBaseColour() {
        ImagineLoomScreen screen = open(ModBlocks.IMAGINE_LOOM.get(), ModMenuTypes.IMAGINE_LOOM_MENU.get(), ImagineLoomScreen::new);
        ItemStack banner = new ItemStack(Items.RED_BANNER);
        int[] pixels = new int[20 * 40];
        pixels[2 * 20 + 1] = DOT;
        banner.set(ModDataComponents.CANVAS_DATA.get(), new CanvasData(0, 20, 40, pixels));
        place(banner, 0);
        screen.tick();
        NativeImage image = blitted(frame(screen), "dynamic/imagine_preview").getPixels();
        assertEquals(0xFF332211, image.getPixelRGBA(1, 2));
        // (5, 5) is unpainted (0), so the preview fills it with 0xFF262EB0, while the painted DOT
        // shows as its ABGR form at (1, 2).
        assertEquals(0xFF262EB0, image.getPixelRGBA(5, 5));
    }

    @Test
    void customLoomStripesTheCellsTheBannersCutLeavesOut() {
        CustomLoomScreen screen = open(ModBlocks.CUSTOM_LOOM.get(), ModMenuTypes.CUSTOM_LOOM_MENU.get(), CustomLoomScreen::new);
        press("Cut Studio");
        ItemStack banner = paintedBanner();
        // The pennant cut is set on a banner whose canvas is all SHEET down to its last pixel.
        banner.set(ModDataComponents.BANNER_CUT.get(), BannerCut.PENNANT);
        place(banner, 0);
        screen.tick();
        NativeImage image = blitted(frame(screen), "dynamic/betterbanners_custom_canvas").getPixels();
        assertEquals(0xFF665544, image.getPixelRGBA(0, 0));
        // (19, 39), the bottom-right corner, lies in a cell the pennant leaves out, so the texture
        // shows 0x773311DD there instead of SHEET.
        assertEquals(0x773311DD, image.getPixelRGBA(19, 39));
        // The input banner's own canvas stays whole.
        assertEquals(SHEET, clientPlayer.containerMenu.getSlot(0).getItem().get(ModDataComponents.CANVAS_DATA.get()).pixels()[39 * 20 + 19]);
    }
}
