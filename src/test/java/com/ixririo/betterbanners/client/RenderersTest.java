/*
 * Drives each banner-related renderer the way the game reaches it (through the block entity, item,
 * entity and skin dispatchers, or the compat renderers directly) into a recording BufferSource. It
 * then checks the recorded render types, the vertices, and the pixels of the dynamic textures
 * those render types point at. draw runs one render into fresh buffers. drawn and texture pull out
 * the vertices or the single texture of a render type. image, abgr and clear read texels back for
 * comparison with canvas pixels. Render mode is global client state set by a chat command, so each
 * test sets the mode it needs and leave restores it afterwards.
 */
package com.ixririo.betterbanners.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.compat.horse.HorseBannerHelper;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.entity.CustomPaintingEntity;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.util.BannerRedstoneHelper;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.smallships.client.renderer.entity.ShipRenderer;
import com.talhanation.smallships.world.entity.ship.Ship;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.mehvahdjukaar.supplementaries.client.renderers.items.FlagItemRenderer;
import net.mehvahdjukaar.supplementaries.client.renderers.tiles.FlagBlockTileRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.client.renderer.MultiBufferSource.Vertex;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.ClientCommandHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosApi;

/** K4–K10: each renderer taken from where the loader registered it, drawn into the stand-in's recording buffers. */
class RenderersTest {
    /**
     * Assertions compare vertex light against this value to tell the normal pass, which passes it
     * through unchanged, from a glowing pass, which uses FULL_BRIGHT instead.
     */
    private static final int LIGHT = 0x00700050;
    private static final int OVERLAY = OverlayTexture.NO_OVERLAY;
    /**
     * Static, so every test in the class shares one game directory.
     */
    @TempDir
    static Path gameDir;
    private final ServerLevel level = new ServerLevel();
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    @BeforeEach
    void join() {
        // The client level is the test's own ServerLevel, so blocks and game time set on it are
        // what the renderers read.
        mc.gameDirectory = gameDir.toFile();
        mc.level = level;
        // The world-banner cache takes priority over a block entity's canvas, so an entry left by
        // one test would change what the next one draws.
        CustomBanner3DRenderer.clear();
    }

    @AfterEach
    void leave() throws Exception {
        mc.level = null;
        // Render mode survives between tests, so it is put back to this value after each one.
        mode("3d until 480");
    }

    /** Sets the render mode with `/betterbanners rendermode ...`, as a player does. */
    private static void mode(String mode) throws Exception {
        ClientCommandHandler.getDispatcher().execute("/betterbanners rendermode " + mode, new CommandSourceStack());
    }

    /**
     * Each call gets fresh buffers, so the returned keys hold only the render types this one
     * render used.
     */
    private static BufferSource draw(Consumer<MultiBufferSource> drawer) {
        BufferSource buffers = new BufferSource();
        drawer.accept(buffers);
        return buffers;
    }

    private static List<Vertex> drawn(BufferSource buffers, String type, ResourceLocation texture) {
        // Buffers are keyed by render type name plus texture, so a name drawn with a different
        // texture finds nothing here.
        MultiBufferSource.RecordingConsumer consumer = buffers.getBuffers().get(new RenderType(type, texture));
        // An unused pair yields an empty list rather than null, so callers can assert isEmpty or a
        // size directly.
        return consumer == null ? List.of() : consumer.vertices;
    }

    /** The one texture drawn with this render type. */
    private static ResourceLocation texture(BufferSource buffers, String type) {
        List<RenderType> types = buffers.getBuffers().keySet().stream().filter(t -> t.name().equals(type)).toList();
        // Fails if the render type name was drawn with no texture or with several, and prints
        // every key to show which.
        assertEquals(1, types.size(), type + " in " + buffers.getBuffers().keySet());
        return types.get(0).texture();
    }

    private static NativeImage image(ResourceLocation texture) {
        // Assumes the location was registered as a DynamicTexture, which every texture builder
        // checked here produces; the cast fails otherwise.
        return ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(texture)).getPixels();
    }

    private static int abgr(int argb) {
        // Swaps red and blue and keeps alpha and green, turning canvas ARGB into the order
        // getPixelRGBA returns. Example: 0xFF102030 keeps 0xFF002000, adds 0x10 from bits 16-23
        // and 0x300000 from the low byte, giving 0xFF302010.
        return (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
    }

    private static boolean clear(NativeImage image, int x, int y) {
        // The top byte is alpha; anything up to 10 counts as transparent, not only exactly zero.
        return (image.getPixelRGBA(x, y) >>> 24) <= 10;
    }

    /** A canvas whose every pixel differs: red from x, green from y. */
    private static CanvasData canvas(int tier, int w, int h) {
        int[] pixels = new int[w * h];
        // Pixel i sits at x = i % w, y = i / w. For w 20 and i 67 that is x 7, y 3, giving
        // 0xFF070340. Colours stay distinct only while both sides are under 256, which holds for
        // every size used here.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000040 | (i % w) << 16 | (i / w) << 8;
        return new CanvasData(tier, w, h, pixels);
    }

    private static ItemStack banner(CanvasData canvas) {
        ItemStack stack = new ItemStack(Items.RED_BANNER);
        stack.set(ModDataComponents.CANVAS_DATA.get(), canvas);
        return stack;
    }

    @Test
    void bannerRendererDrawsTheCanvasItsFrameCutModeAndGlowOrTheVanillaBanner() throws Exception {
        BlockPos pos = new BlockPos(3, 64, 5);
        level.setBlock(pos, Blocks.RED_BANNER.defaultBlockState(), 3);
        BannerBlockEntity banner = (BannerBlockEntity) level.getBlockEntity(pos);
        // The renderer is fetched from the dispatcher, so this also checks that the banner
        // renderer replaced the vanilla one.
        BlockEntityRenderer<BannerBlockEntity> renderer = mc.getBlockEntityRenderDispatcher().getRenderer(banner);
        assertInstanceOf(CustomBannerBlockEntityRenderer.class, renderer);
        // Partial tick 0 and a fresh PoseStack on every draw, so vertex positions are in the
        // block's own space.
        Consumer<MultiBufferSource> render = buffers -> renderer.render(banner, 0, new PoseStack(), buffers, LIGHT, OVERLAY);

        // No canvas: the vanilla banner, in the base material.
        assertEquals(Set.of(RenderType.entitySolid(ModelBakery.BANNER_BASE.texture())), draw(render).getBuffers().keySet());

        // The block entity's canvas on the thick cloth: front face at U 1-21, V 1-41 of the 64-wide cloth texture.
        mode("3d");
        CanvasData own = canvas(0, 20, 40);
        banner.applyComponentsFromItemStack(banner(own));
        BufferSource thick = draw(render);
        ResourceLocation cloth = BannerTextureManager.getBannerClothTexture(own, DyeColor.RED, 0, BannerCut.RECTANGLE);
        List<Vertex> box = drawn(thick, "entity_cutout", cloth);
        // 24 vertices are six quads of four, one box for the cloth.
        assertEquals(24, box.size());
        Vertex front = box.get(0);
        // The first vertex is the front face's right edge, U 21 of the 64-wide texture, with V at
        // its top row, 1.
        assertEquals(21 / 64f, front.u, 1e-6);
        assertEquals(1 / 64f, front.v, 1e-6);
        assertEquals(LIGHT, front.light);
        // Half the 20-pixel width is 10 sixteenths, scaled by 2/3 and offset from the block centre
        // at 0.5: 0.5 + 0.4167 = 0.9167.
        assertEquals(0.5f + 10 / 16f * 2 / 3f, (float) box.stream().mapToDouble(v -> v.x).max().orElseThrow(), 1e-5);
        // Expected 0.5 + 2 × 2/3 = 1.8333, checked only to within 0.01.
        assertEquals(0.5f + 32 / 16f * 2 / 3f, (float) box.stream().mapToDouble(v -> v.y).max().orElseThrow(), 1e-2);
        // Cloth texel (1, 1) is the front region's origin, so it holds canvas pixel 0.
        assertEquals(abgr(own.pixels()[0]), image(cloth).getPixelRGBA(1, 1));

        // Surface mode: two flat quads, the front and the mirrored back region.
        mode("surface");
        List<Vertex> flat = drawn(draw(render), "entity_cutout", cloth);
        // Eight vertices are two quads: front from U 1 to 21, then the back from U 22 to 42, one
        // texel past the front's right edge.
        assertEquals(List.of(1 / 64f, 1 / 64f, 21 / 64f, 21 / 64f, 22 / 64f, 22 / 64f, 42 / 64f, 42 / 64f),
                flat.stream().map(v -> v.u).toList());

        // The client cache comes first.
        CanvasData cached = canvas(0, 20, 40);
        // A cached canvas for this position is drawn in place of the block entity's own.
        CustomBanner3DRenderer.setWorldBanner(pos, cached);
        assertEquals(BannerTextureManager.getBannerClothTexture(cached, DyeColor.RED, 0, BannerCut.RECTANGLE),
                texture(draw(render), "entity_cutout"));
        // Clearing the cache lets the remaining steps draw the block entity's component again.
        CustomBanner3DRenderer.clear();

        // Three frames in pause/resume mode: frame 0 while unpowered, getActiveFrame's frame once a lever beside it is on.
        int[] frames = new int[3 * 20 * 40];
        // Each 800-pixel frame (20 × 40) is a single shade: frame 0 is blue 0x40, frame 1 is 0x80,
        // frame 2 is 0xC0, so one texel identifies the frame.
        for (int i = 0; i < frames.length; i++) frames[i] = 0xFF000000 | (i / 800 + 1) * 0x40;
        CanvasData animated = new CanvasData(0, 20, 40, frames, false, 3, 5, false, false, 2, 0, 0, 2, 40);
        banner.applyComponentsFromItemStack(banner(animated));
        // Render and getActiveFrame both read game time, so fixing it at 10 keeps the expected
        // frame and the drawn frame in step.
        level.setGameTime(10);
        assertEquals(abgr(frames[0]), image(texture(draw(render), "entity_cutout")).getPixelRGBA(1, 1));
        // The lever goes on the block to the east and is placed already powered.
        level.setBlock(pos.relative(Direction.EAST), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true), 3);
        // The expected frame comes from the same helper the renderer uses, at the same tick. It is
        // pinned to 2 so the texel check below proves more than frame 0.
        int frame = BannerRedstoneHelper.getActiveFrame(animated, level, pos, 10);
        assertEquals(2, frame);
        // Frame 2 starts at pixel index 2 × 800 = 1600.
        assertEquals(abgr(frames[frame * 800]), image(texture(draw(render), "entity_cutout")).getPixelRGBA(1, 1));

        // A chevron cut in 3D: the cut-off corner is clear, and its edges are drawn; a glowing canvas is full-bright, with an eyes pass.
        mode("3d");
        ItemStack cut = banner(own.withGlowing(true));
        cut.set(ModDataComponents.BANNER_CUT.get(), BannerCut.CHEVRON);
        banner.applyComponentsFromItemStack(cut);
        BufferSource chevron = draw(render);
        ResourceLocation cutCloth = texture(chevron, "entity_cutout");
        // Cloth texel (1, 40) is canvas pixel (0, 39), the bottom-left corner the chevron removes;
        // (11, 35), canvas (10, 34), is kept.
        assertTrue(clear(image(cutCloth), 1, 40));
        assertFalse(clear(image(cutCloth), 11, 35));
        // Cut edges are drawn as a separate no-cull pass with the same cloth texture.
        assertFalse(drawn(chevron, "entity_cutout_no_cull", cutCloth).isEmpty());
        // With glow, every vertex of the main pass uses FULL_BRIGHT in place of the given light.
        assertTrue(drawn(chevron, "entity_cutout", cutCloth).stream().allMatch(v -> v.light == LightTexture.FULL_BRIGHT));
        // The eyes pass redraws the same 24-vertex box with the cloth texture.
        assertEquals(24, drawn(chevron, "eyes", cutCloth).size());
    }

    @Test
    void shieldRendererDrawsTheShieldThenItsCanvasDecalWithCutAndGlow() {
        ItemStack shield = new ItemStack(Items.SHIELD);
        // No entity and the FIXED display context. Light and overlay are passed through to the
        // decal.
        Consumer<MultiBufferSource> render = buffers -> mc.getItemRenderer().renderStatic(null, shield,
                ItemDisplayContext.FIXED, false, new PoseStack(), buffers, level, LIGHT, OVERLAY, 0);
        RenderType plainShield = RenderType.entitySolid(ModelBakery.NO_PATTERN_SHIELD.texture());
        // With no canvas, only the pattern-free shield texture is drawn.
        assertEquals(Set.of(plainShield), draw(render).getBuffers().keySet());

        CanvasData canvas = canvas(1, 40, 80);
        shield.set(ModDataComponents.CANVAS_DATA.get(), canvas);
        shield.set(ModDataComponents.BANNER_CUT.get(), BannerCut.KITE_SHIELD);
        BufferSource decal = draw(render);
        // The decal texture is looked up by canvas and cut together.
        ResourceLocation texture = BannerTextureManager.getCanvasTexture(canvas, BannerCut.KITE_SHIELD);
        List<Vertex> quad = drawn(decal, "entity_cutout", texture);
        // The decal is a single quad.
        assertEquals(4, quad.size());
        // The kite's bounds, with y and z flipped onto the shield's face.
        assertEquals(List.of(-0.375f, 0.46f, 0.1255f, 0f, 0f), List.of(quad.get(0).x, quad.get(0).y, quad.get(0).z, quad.get(0).u, quad.get(0).v));
        // The third vertex is the opposite corner, so U and V run over the whole texture from 0 to
        // 1.
        assertEquals(List.of(0.375f, -0.56f, 1f, 1f), List.of(quad.get(2).x, quad.get(2).y, quad.get(2).u, quad.get(2).v));
        assertEquals(LIGHT, quad.get(0).light);
        // A canvas without glow adds no eyes pass.
        assertFalse(decal.getBuffers().containsKey(RenderType.eyes(texture)));
        // The decal is drawn on top of the plain shield, not instead of it.
        assertTrue(decal.getBuffers().containsKey(plainShield));

        CanvasData glowing = canvas.withGlowing(true);
        shield.set(ModDataComponents.CANVAS_DATA.get(), glowing);
        BufferSource lit = draw(render);
        ResourceLocation glowTexture = BannerTextureManager.getCanvasTexture(glowing, BannerCut.KITE_SHIELD);
        // Glow swaps the decal's light for FULL_BRIGHT and adds an eyes quad with the same
        // texture.
        assertEquals(LightTexture.FULL_BRIGHT, drawn(lit, "entity_cutout", glowTexture).get(0).light);
        assertEquals(4, drawn(lit, "eyes", glowTexture).size());
    }

    @Test
    void paintingRendererDrawsTheCanvasAtItsSizeFacingItsDirectionAndGlows() {
        // A 64 × 64 canvas that glows, so the normal pass and the eyes pass can both be checked.
        CanvasData canvas = canvas(104, 64, 64).withGlowing(true);
        // The painting faces east and is 3 blocks wide and 2 high.
        CustomPaintingEntity painting = new CustomPaintingEntity(level, new BlockPos(0, 64, 0), Direction.EAST, 3, 2, canvas);
        BufferSource buffers = draw(b -> mc.getEntityRenderDispatcher().getRenderer(painting)
                .render(painting, 0, 0, new PoseStack(), b, LIGHT));
        ResourceLocation texture = texture(buffers, "entity_cutout");
        // The painting texture is the canvas unscaled and row-major: texel (5, 1) is index 1 × 64
        // + 5.
        assertEquals(abgr(canvas.pixels()[64 + 5]), image(texture).getPixelRGBA(5, 1));
        List<Vertex> quad = drawn(buffers, "entity_cutout", texture);
        assertEquals(4, quad.size());
        // Facing east: the front half a pixel out on +x, 3 blocks wide along z and 2 high, the canvas's left at its south end.
        for (Vertex v : quad) {
            // Half a pixel is 0.5 / 16 = 0.03125 blocks out along +x.
            assertEquals(0.5f / 16, v.x, 1e-6);
            // Width 3 and height 2 put the corners at ±1.5 on z and ±1 on y around the centre.
            assertEquals(1.5f, Math.abs(v.z), 1e-6);
            assertEquals(1f, Math.abs(v.y), 1e-6);
            // U 0 is at +z (south) and U 1 at −z.
            assertEquals(v.z > 0 ? 0f : 1f, v.u, 1e-6);
            assertEquals(LightTexture.FULL_BRIGHT, v.light);
        }
        // Glow adds a four-vertex eyes quad.
        assertEquals(4, drawn(buffers, "eyes", texture).size());
    }

    @Test
    void horseAndCuriosBackLayersDrawTheBannersCanvasThroughTheBannerRenderer() throws Exception {
        mode("3d");
        CanvasData canvas = canvas(0, 20, 40);
        ItemStack banner = banner(canvas);
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();

        // The horse is drawn through the dispatcher's renderer for its type, so its back layer is
        // exercised.
        AbstractHorse horse = EntityType.HORSE.create(level);
        HorseBannerHelper.setHorseBanner(horse, banner);
        assertBannerCloth(canvas, draw(b -> dispatcher.getRenderer(horse).render(horse, 0, 0, new PoseStack(), b, LIGHT)));

        AbstractClientPlayer player = new AbstractClientPlayer(level) {};
        Consumer<MultiBufferSource> render = b -> dispatcher.getSkinMap().get(PlayerSkin.Model.WIDE).render(player, 0, 0, new PoseStack(), b, LIGHT);
        // Before the curio is set, no entity_cutout pass appears, so any cloth seen afterwards
        // comes from the back slot.
        assertTrue(draw(render).getBuffers().keySet().stream().noneMatch(t -> t.name().equals("entity_cutout")));
        // The banner goes into the "back" curio slot.
        CuriosApi.getCuriosInventory(player).orElseThrow().setCurio("back", banner);
        assertBannerCloth(canvas, draw(render));
    }

    /** The thick banner cloth, drawn at the given light from a texture holding the canvas. */
    private static void assertBannerCloth(CanvasData canvas, BufferSource buffers) {
        ResourceLocation cloth = texture(buffers, "entity_cutout");
        // Canvas pixel (3, 2) sits at cloth texel (4, 3), offset by the front region's origin (1,
        // 1).
        assertEquals(abgr(canvas.pixels()[2 * canvas.width() + 3]), image(cloth).getPixelRGBA(1 + 3, 1 + 2));
        List<Vertex> box = drawn(buffers, "entity_cutout", cloth);
        // A full box whose light is the LIGHT the caller passed, so neither path glows.
        assertEquals(24, box.size());
        assertEquals(LIGHT, box.get(0).light);
    }

    /**
     * The flag's flat faces cover the front and back regions the flag texture holds, clear only in
     * the hole; its 3D cut edges sample the hole's rim.
     */
    private static void assertFlagFollowsItsTexture(Consumer<MultiBufferSource> render, CanvasData canvas, int holeTexels) throws Exception {
        // Surface mode draws only the two flat faces, which are checked first.
        mode("surface");
        BufferSource flat = draw(render);
        ResourceLocation texture = texture(flat, "entity_cutout");
        NativeImage image = image(texture);
        List<Vertex> quads = drawn(flat, "entity_cutout", texture);
        assertEquals(8, quads.size());
        for (int face = 0; face < 2; face++) {
            List<Vertex> quad = quads.subList(face * 4, face * 4 + 4);
            // UV bounds times texture size, rounded, give each face's texel rectangle.
            int u0 = (int) Math.round(quad.stream().mapToDouble(v -> v.u).min().orElseThrow() * image.getWidth());
            int u1 = (int) Math.round(quad.stream().mapToDouble(v -> v.u).max().orElseThrow() * image.getWidth());
            int v0 = (int) Math.round(quad.stream().mapToDouble(v -> v.v).min().orElseThrow() * image.getHeight());
            int v1 = (int) Math.round(quad.stream().mapToDouble(v -> v.v).max().orElseThrow() * image.getHeight());
            // The face spans canvas height across and canvas width down, since the flag texture
            // holds the canvas turned. For the 80 × 40 flag that is 40 by 80.
            assertEquals(List.of(canvas.height(), canvas.width()), List.of(u1 - u0, v1 - v0));
            int clear = 0;
            // Counts transparent texels inside the face's rectangle; only the hole may be clear.
            for (int y = v0; y < v1; y++) for (int x = u0; x < u1; x++) if (clear(image, x, y)) clear++;
            assertEquals(holeTexels, clear, "clear texels on face " + face);
        }

        // 3D mode adds the cut edges as a no-cull pass on the same texture read above.
        mode("3d");
        List<Vertex> edges = drawn(draw(render), "entity_cutout_no_cull", texture);
        assertFalse(edges.isEmpty());
        for (Vertex v : edges) {
            // Edge UVs are truncated, not rounded, to the texel they fall in.
            int x = (int) (v.u * image.getWidth()), y = (int) (v.v * image.getHeight());
            assertFalse(clear(image, x, y));
            // Each edge samples an opaque texel with at least one clear 4-neighbour, so it sits on
            // the hole's rim.
            assertTrue(clear(image, x + 1, y) || clear(image, x - 1, y) || clear(image, x, y + 1) || clear(image, x, y - 1),
                    "edge at texel " + x + "," + y + " is not on the hole");
        }
    }

    @Test
    void flagsAndSailsDrawTheirCanvasThroughTheCompatMixins() throws Exception {
        // An opaque 80x40 flag with a notch at canvas x 0-9, y 0-4.
        CanvasData flag = canvas(1, 80, 40);
        // Zero is fully transparent, so the 10 × 5 notch gives the 50 clear texels expected per
        // face.
        for (int y = 0; y < 5; y++) for (int x = 0; x < 10; x++) flag.pixels()[y * 80 + x] = 0;
        ItemStack flagItem = new ItemStack(TestRegistries.redFlag);
        flagItem.set(ModDataComponents.CANVAS_DATA.get(), flag);

        // A plain BlockEntity of banner type, which carries the flag's components into the compat
        // tile renderer.
        BlockEntity tile = new BlockEntity(BlockEntityType.BANNER, new BlockPos(1, 64, 1), Blocks.RED_BANNER.defaultBlockState());
        tile.setLevel(level);
        tile.applyComponentsFromItemStack(flagItem);
        // Block and item flag renderers are held to the same texture layout and hole.
        assertFlagFollowsItsTexture(b -> new FlagBlockTileRenderer().render(tile, 0, new PoseStack(), b, LIGHT, OVERLAY), flag, 50);
        assertFlagFollowsItsTexture(b -> new FlagItemRenderer().renderByItem(flagItem, ItemDisplayContext.FIXED,
                new PoseStack(), b, LIGHT, OVERLAY), flag, 50);

        // A Small Ships sail flies its banner's canvas on the banner's flag part.
        CanvasData sail = canvas(0, 20, 40);
        // The ship is built from a bare entity type so that only ShipRenderer's banner path is
        // exercised.
        Ship ship = EntityType.Builder.<Ship>of(Ship::new, MobCategory.MISC).build("cog").create(level);
        ship.getEntityData().set(Ship.BANNER, banner(sail));
        // Partial tick 0.1 is passed through to renderBanner.
        BufferSource onShip = draw(b -> new ShipRenderer().renderBanner(ship, 0, 0.1f, new PoseStack(), b, LIGHT));
        assertBannerCloth(sail, onShip);
        // The vanilla banner base is not drawn as well as the canvas cloth.
        assertFalse(onShip.getBuffers().containsKey(RenderType.entitySolid(ModelBakery.BANNER_BASE.texture())));
    }

    /** A canvas or pattern decoded again, as a copied or synced stack brings it, takes the texture already built for its pixels. */
    @Test
    void textureBuildersReuseTheTextureOfAnEqualCanvasOrPattern() {
        CanvasData canvas = canvas(0, 20, 40);
        // A cloned pixel array: equal contents, a different array object.
        CanvasData synced = new CanvasData(0, 20, 40, canvas.pixels().clone());
        // Equal ResourceLocations mean the second call reused the texture built by the first.
        assertEquals(BannerTextureManager.getCanvasTexture(canvas, BannerCut.CHEVRON), BannerTextureManager.getCanvasTexture(synced, BannerCut.CHEVRON));
        assertEquals(BannerTextureManager.getBannerClothTexture(canvas, DyeColor.RED, 0, BannerCut.CHEVRON),
                BannerTextureManager.getBannerClothTexture(synced, DyeColor.RED, 0, BannerCut.CHEVRON));
        assertEquals(BannerTextureManager.getElytraItemTexture(canvas), BannerTextureManager.getElytraItemTexture(synced));
        int[] px = {0xFF102030, 0xFFFFFFFF};
        // The second pattern also gets a cloned array, so reuse rests on the pixel contents.
        assertEquals(BannerTextureManager.getPatternTexture(new PatternData("p", 2, 1, px)),
                BannerTextureManager.getPatternTexture(new PatternData("p", 2, 1, px.clone())));
    }

    @Test
    void textureBuildersWritePixelsWhereTheirLayoutSaysAndClearOutsideTheCut() {
        CanvasData canvas = canvas(0, 20, 40);
        int[] px = canvas.pixels();

        NativeImage flat = image(BannerTextureManager.getCanvasTexture(canvas, BannerCut.CHEVRON));
        // The flat canvas texture is row-major and unscaled: canvas (7, 3) is index 3 × 20 + 7.
        assertEquals(abgr(px[3 * 20 + 7]), flat.getPixelRGBA(7, 3));
        // Texel (0, 39) is the bottom-left corner that the chevron cuts away.
        assertTrue(clear(flat, 0, 39));

        NativeImage pattern = image(BannerTextureManager.getPatternTexture(new PatternData("p", 2, 1, new int[]{0xFF102030, 0xFFFFFFFF})));
        assertEquals(abgr(0xFF102030), pattern.getPixelRGBA(0, 0));
        // The pattern's second pixel is opaque white, yet its texel comes out clear.
        assertTrue(clear(pattern, 1, 0));

        // Cloth: front at (1, 1), back mirrored at (22, 1), top edge at V 0, left edge at U 0.
        NativeImage cloth = image(BannerTextureManager.getBannerClothTexture(canvas, DyeColor.RED, 0, BannerCut.CHEVRON));
        // The front region starts at (1, 1), so canvas (7, 3) lands at (8, 4).
        assertEquals(abgr(px[3 * 20 + 7]), cloth.getPixelRGBA(1 + 7, 1 + 3));
        // The back is mirrored: x becomes 19 − 7 = 12 from the back origin at 22, giving texel 34.
        assertEquals(abgr(px[3 * 20 + 7]), cloth.getPixelRGBA(22 + 19 - 7, 1 + 3));
        // Row V 0 repeats the canvas's top row, so texel (8, 0) holds canvas (7, 0).
        assertEquals(abgr(px[7]), cloth.getPixelRGBA(1 + 7, 0));
        // Column U 0 repeats the canvas's left column, so texel (0, 4) holds canvas (0, 3), index
        // 60.
        assertEquals(abgr(px[3 * 20]), cloth.getPixelRGBA(0, 1 + 3));
        // The cut corner is clear on the front at (1, 40) and on the mirrored back at (41, 40).
        assertTrue(clear(cloth, 1, 40) && clear(cloth, 22 + 19, 40));

        // Flag cloth: the canvas turned, canvas x down the cloth and canvas y from its right edge.
        CanvasData flagCanvas = canvas(0, 40, 20);
        NativeImage flagCloth = image(BannerTextureManager.getFlagClothTexture(flagCanvas, DyeColor.RED, 0, BannerCut.CHEVRON));
        // For this 40 × 20 canvas, canvas (5, 2) goes to cloth (1 + 19 − 2, 1 + 5) = (18, 6).
        assertEquals(abgr(flagCanvas.pixels()[2 * 40 + 5]), flagCloth.getPixelRGBA(1 + 19 - 2, 1 + 5));
        assertTrue(clear(flagCloth, 1, 40));

        // Elytra: the canvas stretched over the wing at (36, 2) x 2, the wing's cut corner clear.
        NativeImage elytra = image(BannerTextureManager.getElytraTexture(canvas, BannerCut.CHEVRON));
        // The wing origin (36, 2) doubled is (72, 4). Canvas (4, 10) then lands at (76, 14).
        assertEquals(abgr(px[10 * 20 + 4]), elytra.getPixelRGBA(36 * 2 + 4, 2 * 2 + 10));
        // Texel (72, 43) is canvas (0, 39), the wing's cut corner.
        assertTrue(clear(elytra, 36 * 2, 2 * 2 + 39));
        NativeImage item = image(BannerTextureManager.getElytraItemTexture(canvas));
        // The item texture begins at (1, 1) with canvas pixel 0.
        assertEquals(abgr(px[0]), item.getPixelRGBA(1, 1));
    }
}
