/*
 * Draws Supplementaries flag items whose stack carries canvas data using a canvas-based cloth
 * texture, cancelling the original renderByItem only once such a texture is found. Other stacks
 * fall through to the original renderer. The injection first renders the flag's pole block, then
 * poses a vanilla banner "flag" model part that is baked once and cached statically. It draws the
 * cloth either through that part with extra cut borders (3D) or as a flat double-sided quad from
 * renderFlagSurface (2D), and a glow pass repeats the chosen geometry at full brightness.
 */
package com.ixririo.betterbanners.mixin.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixririo.betterbanners.client.BannerGeometryRenderer;
import com.ixririo.betterbanners.client.BannerTextureManager;
import com.ixririo.betterbanners.client.BetterBannersConfig;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.util.BannerItemHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.mehvahdjukaar.supplementaries.client.renderers.items.FlagItemRenderer", remap = false)
public class SupplementariesFlagItemRendererMixin {
    /**
     * Shared across calls; the injection overwrites its rotation and offset on each render before
     * drawing.
     */
    private static ModelPart cachedFlagModel;

    /**
     * Bakes the vanilla banner layer and keeps its flag child. An exception leaves the field null,
     * so the next call tries again and the caller skips custom rendering in the meantime.
     */
    private static void ensureModels() {
        if (cachedFlagModel == null) {
            try {
                var minecraft = net.minecraft.client.Minecraft.getInstance();
                // Bake the banner layer and take its "flag" child part
                ModelPart bannerRoot = minecraft.getEntityModels().bakeLayer(net.minecraft.client.model.geom.ModelLayers.BANNER);
                cachedFlagModel = bannerRoot.getChild("flag");
            } catch (Exception ignored) {}
        }
    }

    @Inject(method = "renderByItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void betterbanners$renderCustomFlagItem(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay,
            CallbackInfo ci
    ) {
        // Every early return before ci.cancel leaves the original flag renderer to draw the item.
        if (stack == null || stack.isEmpty()) return;
        if (!stack.has(ModDataComponents.CANVAS_DATA.get())) return;

        CanvasData canvas = stack.get(ModDataComponents.CANVAS_DATA.get());
        if (canvas == null) return;

        ensureModels();
        // A failed bake leaves no model to draw with, so the original renderer is kept.
        if (cachedFlagModel == null) return;

        BannerCut cut = stack.getOrDefault(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);
        DyeColor dyeColor = BannerItemHelper.getDyeColor(stack);

        // Calculate animation frame
        long gameTime = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0L;
        // The frame index advances once per frameTicks ticks and wraps at frameCount; e.g. game
        // time 45, frameTicks 10 and frameCount 4 give 45/10=4 and 4%4=0. A frameTicks of 0 is
        // clamped to 1.
        int frame = canvas.frameCount() > 1 ? (int)((gameTime / Math.max(1, canvas.frameTicks())) % canvas.frameCount()) : 0;

        ResourceLocation customClothTex = BannerTextureManager.getFlagClothTexture(canvas, dyeColor, frame, cut);
        if (customClothTex == null) return;

        // Cancel vanilla flag rendering now that the custom flag can be drawn
        ci.cancel();

        boolean is3D = BetterBannersConfig.getInstance().is3D(canvas);

        // Opens the outer pose scope, which the last popPose of the method closes; the second push
        // further down opens the scaled scope closed just before it.
        poseStack.pushPose();

        // 1. Shift based on display context
        if (displayContext == ItemDisplayContext.HEAD) {
            // The HEAD display context moves the model by half a block on X and Z; every other
            // context shifts it only along X.
            poseStack.translate(-0.5, 0.0, -0.5);
        } else {
            poseStack.translate(-0.71875, 0.0, 0.0);
        }

        // 2. Draw the pole block model
        net.minecraft.world.level.block.state.BlockState flagBlockState = null;
        // Blocks are chosen in this order: the item's own block, then supplementaries:flag_black,
        // then the flag of the item's color (white when there is no color). The color lookup runs
        // only when flag_black is not registered.
        if (stack.getItem() instanceof net.minecraft.world.item.BlockItem bi) {
            flagBlockState = bi.getBlock().defaultBlockState();
        }

        // Fallback to the black flag, then to the flag of the item's color
        if (flagBlockState == null) {
            java.util.Optional<net.minecraft.world.level.block.Block> opt = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("supplementaries", "flag_black"));
            if (opt.isPresent()) {
                flagBlockState = opt.get().defaultBlockState();
            }
        }
        if (flagBlockState == null) {
            String colorName = dyeColor != null ? dyeColor.getName() : "white";
            java.util.Optional<net.minecraft.world.level.block.Block> opt = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("supplementaries", "flag_" + colorName));
            if (opt.isPresent()) {
                flagBlockState = opt.get().defaultBlockState();
            }
        }

        // When no block is found, the pole is skipped and only the cloth is drawn.
        if (flagBlockState != null) {
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(flagBlockState, poseStack, bufferSource, packedLight, packedOverlay);
        }

        // 3. Rotate, scale and translate to draw the flag
        poseStack.translate(0.5625, 0.0, 0.5);
        // Turns the cloth 100 degrees about the vertical axis at the point reached by the
        // translate above.
        poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(100));
        poseStack.pushPose();

        float s = 0.66666669f;
        // The negative Y and Z scale flips model space, where Y grows downward, into world
        // orientation; s is about two thirds.
        poseStack.scale(s, -s, -s);
        
        // Fixed pose of the flag part
        cachedFlagModel.xRot = (float)(Math.PI / 2.0);
        cachedFlagModel.yRot = (float)(Math.PI);
        cachedFlagModel.zRot = (float)(Math.PI / 2.0);
        cachedFlagModel.x = 1.5f;
        cachedFlagModel.y = -12.0f;
        cachedFlagModel.z = 0.0f;

        // Render Base Cloth
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutout(customClothTex));
        if (is3D) {
            cachedFlagModel.render(poseStack, consumer, packedLight, packedOverlay);
            
            // Custom borders
            VertexConsumer borderConsumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(customClothTex));
            poseStack.pushPose();
            // Borders are drawn in the flag part's own frame inside a push/pop pair, so that
            // transform does not leak into the glow pass.
            cachedFlagModel.translateAndRotate(poseStack);
            BannerGeometryRenderer.renderFlagCutBorders(poseStack, borderConsumer, canvas, cut, frame, packedLight, packedOverlay);
            poseStack.popPose();
        } else {
            // 2D Flat (Double sided, no thickness issues)
            poseStack.pushPose();
            // The flat quad is placed in the flag part's frame, where the 3D model's geometry
            // would sit.
            cachedFlagModel.translateAndRotate(poseStack);
            renderFlagSurface(poseStack.last().pose(), consumer, packedLight);
            poseStack.popPose();
        }

        // Render Glow overlay if needed
        if (canvas.glowing()) {
            VertexConsumer glowConsumer = bufferSource.getBuffer(RenderType.eyes(customClothTex));
            // The glow pass repeats whichever geometry the base pass drew, at full-bright light,
            // so the glowing areas line up with the cloth.
            if (is3D) {
                cachedFlagModel.render(poseStack, glowConsumer, LightTexture.FULL_BRIGHT, packedOverlay);
            } else {
                poseStack.pushPose();
                cachedFlagModel.translateAndRotate(poseStack);
                renderFlagSurface(poseStack.last().pose(), glowConsumer, LightTexture.FULL_BRIGHT);
                poseStack.popPose();
            }
        }

        poseStack.popPose(); // End scaled model transformations
        poseStack.popPose(); // End standard translations
    }

    /**
     * Renders a double-sided 2D flag surface.
     */
    private void renderFlagSurface(Matrix4f matrix, VertexConsumer consumer, int light) {
        // The quad spans 1.25 by 2.5 units, matching the 20-by-40 texel regions below at 16 texels
        // per unit; z sits at -1.5/16.
        float minX = -0.625F, maxX = 0.625F;
        float minY = 0.0F, maxY = 2.5F;
        float z = -0.09375F;

        // Front and back UV regions of the flag cloth texture's 64-unit layout
        float uMinFront = 1.0F / 64.0F, uMaxFront = 21.0F / 64.0F;
        float vMinFront = 1.0F / 64.0F, vMaxFront = 41.0F / 64.0F;

        float uMinBack = 22.0F / 64.0F, uMaxBack = 42.0F / 64.0F;
        float vMinBack = 1.0F / 64.0F, vMaxBack = 41.0F / 64.0F;

        // ---- Front Quad ----
        consumer.addVertex(matrix, minX, minY, z).setColor(255, 255, 255, 255).setUv(uMinFront, vMinFront).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, -1);
        consumer.addVertex(matrix, minX, maxY, z).setColor(255, 255, 255, 255).setUv(uMinFront, vMaxFront).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, -1);
        consumer.addVertex(matrix, maxX, maxY, z).setColor(255, 255, 255, 255).setUv(uMaxFront, vMaxFront).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, -1);
        consumer.addVertex(matrix, maxX, minY, z).setColor(255, 255, 255, 255).setUv(uMaxFront, vMinFront).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, -1);

        // ---- Back Quad ----
        consumer.addVertex(matrix, maxX, minY, z + 0.0005F).setColor(255, 255, 255, 255).setUv(uMinBack, vMinBack).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
        consumer.addVertex(matrix, maxX, maxY, z + 0.0005F).setColor(255, 255, 255, 255).setUv(uMinBack, vMaxBack).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
        consumer.addVertex(matrix, minX, maxY, z + 0.0005F).setColor(255, 255, 255, 255).setUv(uMaxBack, vMaxBack).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
        consumer.addVertex(matrix, minX, minY, z + 0.0005F).setColor(255, 255, 255, 255).setUv(uMaxBack, vMinBack).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 0, 1);
    }
}
