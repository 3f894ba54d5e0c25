package com.ixririo.betterbanners.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.TriptychData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.util.BannerRedstoneHelper;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Draws every banner. A banner with a canvas gets its cloth texture on the thick model, with its
 * cut, back canvas, triptych panels and glow; one without is drawn by the vanilla renderer.
 */
public class CustomBannerBlockEntityRenderer implements BlockEntityRenderer<BannerBlockEntity> {
    // Cloth bounds in the flag part's space, as BannerGeometryRenderer uses them.
    private static final float MIN_X = -0.625F, MAX_X = 0.625F, MAX_Y = 2.5F;
    /**
     * Z_BACK is the thick cloth's back face at -1 pixel (-1/16), and Z_MID is halfway through the
     * cloth at -1.5 pixels (-1.5/16).
     */
    private static final float Z_BACK = -0.0625F, Z_MID = -0.09375F;

    private final BannerRenderer vanillaRenderer;
    private final ModelPart flag;
    private final ModelPart pole;
    private final ModelPart bar;

    public CustomBannerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // Draws any banner that has neither a canvas nor a triptych.
        this.vanillaRenderer = new BannerRenderer(context);
        // This layer must be registered from CustomBannerModel.createThickBannerLayer before this
        // renderer is built.
        ModelPart root = context.bakeLayer(CustomBannerModel.CUSTOM_BANNER_LAYER);
        this.flag = root.getChild("flag");
        this.pole = root.getChild("pole");
        this.bar = root.getChild("bar");
    }

    @Override
    public void render(BannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
        Level level = banner.getLevel();
        BlockPos pos = banner.getBlockPos();
        DataComponentMap components = banner.components();

        // The client cache (filled by the sync payload) comes first, then the block entity's own data.
        CanvasData canvas = level != null && pos != null ? CustomBanner3DRenderer.getBannerData(pos) : null;
        if (canvas == null && components != null && components.has(ModDataComponents.CANVAS_DATA.get())) {
            canvas = components.get(ModDataComponents.CANVAS_DATA.get());
        }
        // A triptych alone is enough to take the custom path, even without a canvas.
        TriptychData triptych = components != null ? components.get(ModDataComponents.TRIPTYCH_DATA.get()) : null;

        if (canvas == null && triptych == null) {
            vanillaRenderer.render(banner, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
            return;
        }

        // A banner with no stored cut is drawn as a rectangle.
        BannerCut cut = components != null && components.has(ModDataComponents.BANNER_CUT.get())
                ? components.get(ModDataComponents.BANNER_CUT.get()) : BannerCut.RECTANGLE;
        CanvasData backCanvas = components != null ? components.get(ModDataComponents.BACK_CANVAS_DATA.get()) : null;
        BlockState state = banner.getBlockState();
        // Null for a block that is not a banner block; it is passed on to the texture builder as
        // is.
        DyeColor baseColor = state.getBlock() instanceof AbstractBannerBlock bannerBlock ? bannerBlock.getColor() : null;
        // Without a level the time stays at 0, so neither the sway nor the animation advances.
        long gameTime = level != null ? level.getGameTime() : 0L;

        poseStack.pushPose();
        // Placed like the vanilla banner: a standing banner turns with its rotation and shows its
        // pole; a wall banner hangs from the wall it faces away from.
        boolean wall = level != null && state.getBlock() instanceof WallBannerBlock;
        if (wall) {
            poseStack.translate(0.5F, -0.16666667F, 0.5F);
            poseStack.mulPose(Axis.YP.rotationDegrees(-state.getValue(WallBannerBlock.FACING).toYRot()));
            poseStack.translate(0.0F, -0.3125F, -0.4375F);
        } else {
            poseStack.translate(0.5F, 0.5F, 0.5F);
            // Without a level, as when the banner is drawn as an item, it is drawn unrotated.
            if (level != null && state.hasProperty(BannerBlock.ROTATION)) {
                // Sixteen rotation steps of 22.5 degrees.
                poseStack.mulPose(Axis.YP.rotationDegrees(-state.getValue(BannerBlock.ROTATION) * 22.5F));
            }
        }
        // Part visibility is shared by every banner this renderer draws, so it is set on each
        // call; otherwise a wall banner would leave the pole hidden for the next standing banner.
        pole.visible = !wall;

        poseStack.pushPose();
        // Two-thirds size. Y is flipped because model parts are built with Y pointing down.
        poseStack.scale(0.6666667F, -0.6666667F, -0.6666667F);

        // The cloth sways on a 100-tick cycle, offset by position so neighbours are out of step.
        long phaseSeed = pos != null ? pos.getX() * 7L + pos.getY() * 9L + pos.getZ() * 13L : 0L;
        // For example, pos (1, 2, 3) gives a seed of 7 + 18 + 39 = 64. At gameTime 40 and
        // partialTick 0.5, the phase is (104 mod 100 + 0.5) / 100 = 0.045. floorMod keeps the
        // result in 0..99 for negative coordinates.
        float phase = (Math.floorMod(phaseSeed + gameTime, 100L) + partialTick) / 100.0F;
        // The cosine runs from -1 to 1, so the tilt stays between -0.0225π and -0.0025π radians
        // and never hangs straight.
        flag.xRot = (-0.0125F + 0.01F * Mth.cos((float) (Math.PI * 2) * phase)) * (float) Math.PI;

        // The pole and bar use the banner base wood texture, whatever the cloth is.
        VertexConsumer wood = ModelBakery.BANNER_BASE.buffer(bufferSource, RenderType::entitySolid);
        pole.render(poseStack, wood, packedLight, packedOverlay);
        bar.render(poseStack, wood, packedLight, packedOverlay);

        if (triptych == null) {
            drawPanel(poseStack, bufferSource, canvas, cut, backCanvas, baseColor, level, pos, gameTime,
                    packedLight, packedOverlay, 0.0F, 1.0F);
        } else {
            // Three panels on one bar: the centre is the banner's own canvas (or the triptych's),
            // the sides hang beside it. Spacing widens the gaps (2 pixels a step) and side width
            // widens the side panels from half the centre's width (0) to its full width (3).
            CanvasData center = canvas != null ? canvas : triptych.centerCanvas().orElse(null);
            BannerCut centerCut = canvas != null ? cut : triptych.centerCut();
            // sideWidth 0 gives a scale of 0.5 and 3 gives 1.0; values outside 0..3 are clamped.
            float sideScale = 0.5F + Mth.clamp(triptych.sideWidth(), 0, 3) * (0.5F / 3.0F);
            // In pixels: half the centre's width (10), plus the gap, plus half the side's width
            // (10 * sideScale). For example, spacing 1 and sideWidth 0 give 10 + 2 + 5 = 17.
            // Negative spacing counts as 0.
            float offset = 10.0F + Math.max(0, triptych.spacing()) * 2.0F + 10.0F * sideScale;
            drawPanel(poseStack, bufferSource, center, centerCut, backCanvas, baseColor, level, pos, gameTime,
                    packedLight, packedOverlay, 0.0F, 1.0F);
            // side is -1 for the left panel and +1 for the right.
            for (int side = -1; side <= 1; side += 2) {
                poseStack.pushPose();
                // The offset is in pixels, so it is divided by 16 to give blocks. The bar piece is
                // stretched to the side panel's width.
                poseStack.translate(side * offset / 16.0F, 0.0F, 0.0F);
                poseStack.scale(sideScale, 1.0F, 1.0F);
                bar.render(poseStack, wood, packedLight, packedOverlay);
                poseStack.popPose();
                CanvasData sideCanvas = (side < 0 ? triptych.leftCanvas() : triptych.rightCanvas()).orElse(null);
                BannerCut sideCut = side < 0 ? triptych.leftCut() : triptych.rightCut();
                // Side panels never get a back canvas.
                drawPanel(poseStack, bufferSource, sideCanvas, sideCut, null, baseColor, level, pos, gameTime,
                        packedLight, packedOverlay, side * offset, sideScale);
            }
        }

        // One pop for the cloth scale and one for the placement.
        poseStack.popPose();
        poseStack.popPose();
    }

    /**
     * Draws one cloth at xOffset pixels from the centre, xScale wide: the cloth texture on the
     * thick cloth with 3D cut edges, or a flat two-sided surface, as the config says for the
     * canvas; then the back canvas over the back face, then the glow at full brightness.
     */
    private void drawPanel(PoseStack poseStack, MultiBufferSource bufferSource, CanvasData canvas, BannerCut cut,
                           CanvasData backCanvas, DyeColor baseColor, Level level, BlockPos pos, long gameTime,
                           int packedLight, int packedOverlay, float xOffset, float xScale) {
        // With no canvas the panel is skipped, though its bar is still drawn.
        if (canvas == null) return;
        // With a world position the frame can follow redstone; otherwise it follows the plain
        // animation clock.
        int frame = level != null && pos != null
                ? BannerRedstoneHelper.getActiveFrame(canvas, level, pos, gameTime)
                : canvas.getAnimationFrame(gameTime);
        ResourceLocation cloth = BannerTextureManager.getBannerClothTexture(canvas, baseColor, frame, cut);
        // Without a cloth texture nothing is drawn, including the back canvas and the glow.
        if (cloth == null) return;

        boolean is3D = BetterBannersConfig.getInstance().is3D(canvas);
        int light = canvas.glowing() ? LightTexture.FULL_BRIGHT : packedLight;

        poseStack.pushPose();
        // Translation comes before the scale, so xOffset is not stretched by xScale.
        poseStack.translate(xOffset / 16.0F, 0.0F, 0.0F);
        poseStack.scale(xScale, 1.0F, 1.0F);

        if (is3D) {
            // flag.render applies the flag's pose itself; the cut borders need it applied by hand
            // with translateAndRotate.
            flag.render(poseStack, bufferSource.getBuffer(RenderType.entityCutout(cloth)), light, packedOverlay);
            poseStack.pushPose();
            flag.translateAndRotate(poseStack);
            // Culling is off so the cut edges show from both sides.
            BannerGeometryRenderer.renderCutBorders(poseStack, bufferSource.getBuffer(RenderType.entityCutoutNoCull(cloth)),
                    canvas, cut, frame, light, packedOverlay);
            poseStack.popPose();
        } else {
            poseStack.pushPose();
            flag.translateAndRotate(poseStack);
            renderSurface(poseStack.last().pose(), bufferSource.getBuffer(RenderType.entityCutout(cloth)), light);
            poseStack.popPose();
        }

        if (backCanvas != null) {
            int backFrame = level != null && pos != null
                    ? BannerRedstoneHelper.getActiveFrame(backCanvas, level, pos, gameTime)
                    : backCanvas.getAnimationFrame(gameTime);
            // Built with the front's cut, so the back's outline matches the front.
            ResourceLocation backCloth = BannerTextureManager.getBannerClothTexture(backCanvas, baseColor, backFrame, cut);
            if (backCloth != null) {
                int backLight = backCanvas.glowing() ? LightTexture.FULL_BRIGHT : packedLight;
                poseStack.pushPose();
                flag.translateAndRotate(poseStack);
                renderBackFace(poseStack.last().pose(), bufferSource.getBuffer(RenderType.entityCutout(backCloth)), backLight, is3D);
                poseStack.popPose();
            }
        }

        if (canvas.glowing()) {
            // The eyes layer redraws the same geometry as an emissive pass over the lit one.
            VertexConsumer glow = bufferSource.getBuffer(RenderType.eyes(cloth));
            if (is3D) {
                flag.render(poseStack, glow, LightTexture.FULL_BRIGHT, packedOverlay);
            } else {
                poseStack.pushPose();
                flag.translateAndRotate(poseStack);
                renderSurface(poseStack.last().pose(), glow, LightTexture.FULL_BRIGHT);
                poseStack.popPose();
            }
        }
        poseStack.popPose();
    }

    /** The flat cloth: the front region of the cloth texture facing front, the mirrored back region facing back. */
    private static void renderSurface(Matrix4f matrix, VertexConsumer consumer, int light) {
        // U 1/64 to 21/64 is the 20-pixel front region, and the normal faces -Z, toward the front.
        quad(consumer, matrix, MIN_X, MAX_X, Z_MID, 1.0F / 64.0F, 21.0F / 64.0F, 0, 0, -1, light);
        renderBackFace(matrix, consumer, light, false);
    }

    /** The back region of a cloth texture (mirrored by the texture builder) on the back of the cloth. */
    private static void renderBackFace(Matrix4f matrix, VertexConsumer consumer, int light, boolean is3D) {
        // Just behind the back face of the thick cloth, or just behind the flat surface.
        float z = (is3D ? Z_BACK : Z_MID) + 0.0005F;
        // x runs from MAX_X to MIN_X, which reverses the winding so the quad faces +Z. The 0.0005
        // offset keeps it from z-fighting the surface in front. U 22/64 to 42/64 is the back
        // region.
        quad(consumer, matrix, MAX_X, MIN_X, z, 22.0F / 64.0F, 42.0F / 64.0F, 0, 0, 1, light);
    }

    /** A cloth-sized quad from x0 (at u0) to x1 (at u1), top V 1/64 to bottom V 41/64. */
    private static void quad(VertexConsumer consumer, Matrix4f matrix, float x0, float x1, float z, float u0, float u1,
                             float nx, float ny, float nz, int light) {
        // y 0 is the top edge at the bar, so it takes V 1/64; MAX_Y, 40 pixels down, takes V
        // 41/64.
        float v0 = 1.0F / 64.0F, v1 = 41.0F / 64.0F;
        consumer.addVertex(matrix, x0, 0.0F, z).setColor(255, 255, 255, 255).setUv(u0, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
        consumer.addVertex(matrix, x0, MAX_Y, z).setColor(255, 255, 255, 255).setUv(u0, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
        consumer.addVertex(matrix, x1, MAX_Y, z).setColor(255, 255, 255, 255).setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
        consumer.addVertex(matrix, x1, 0.0F, z).setColor(255, 255, 255, 255).setUv(u1, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nx, ny, nz);
    }
}
