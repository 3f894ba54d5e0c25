/*
 * Replaces Supplementaries' flag block rendering with a custom canvas texture whenever canvas data
 * can be found for the flag, and otherwise lets the original renderer run untouched. The injected
 * handler looks for a canvas in three places: by world position, then in the block entity's data
 * components, then through a reflective getItem call. It cancels the original call only after a
 * cloth texture resolves. It then picks a light value from the glow and redstone settings, poses
 * the shared banner flag part, and draws it either as the full model with cut borders or as the
 * flat quad pair from renderFlagSurface.
 */
package com.ixririo.betterbanners.mixin.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ixririo.betterbanners.client.BannerGeometryRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.mehvahdjukaar.supplementaries.client.renderers.tiles.FlagBlockTileRenderer", remap = false)
public class SupplementariesFlagRendererMixin {

    /**
     * Baked once from the vanilla banner layer and reused for every flag; both stay null if baking
     * throws, and Supplementaries then draws the flag itself.
     */
    private static ModelPart cachedFlagModel;
    private static ModelPart cachedPoleModel;

    /** Safely load the banner + pole models directly by their model layers */
    private static void ensureModels() {
        // The bake runs only while the flag part is null, so a failed bake is tried again on every
        // later render; the pole is read in the same step and is not retried on its own.
        if (cachedFlagModel == null) {
            try {
                ModelPart bannerRoot = Minecraft.getInstance()
                        .getEntityModels()
                        .bakeLayer(ModelLayers.BANNER);
                cachedFlagModel = bannerRoot.getChild("flag");
                cachedPoleModel = bannerRoot.getChild("pole");
            } catch (Exception ignored) {}
        }
    }

    /**
     * Runs at the head of Supplementaries' render with the block entity coerced to Object, because
     * its class is named only by string; every return before ci.cancel() leaves the original flag
     * rendering in place.
     */
    @Inject(method = "render",
            at = @At("HEAD"),
            cancellable = true, remap = false)
    private void betterbanners$renderCustomFlagCanvas(
            @Coerce Object tileObj,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay,
            CallbackInfo ci
    ) {
        if (!(tileObj instanceof BlockEntity tile)) return;

        BlockPos pos = tile.getBlockPos();
        com.ixririo.betterbanners.component.CanvasData canvas = null;
        // A position equal to BlockPos.ZERO counts as having no world position, so this lookup is
        // skipped and the flag is later treated as an item.
        if (pos != null && !pos.equals(BlockPos.ZERO)) {
            canvas = com.ixririo.betterbanners.client.CustomBanner3DRenderer.getBannerData(pos);
        }
        if (canvas == null && tile.components() != null && tile.components().has(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get())) {
            canvas = tile.components().get(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get());
        }

        // Reflection to grab ItemStack from Supplementaries Flag holder inventory
        if (canvas == null) {
            // Any failure of the reflective call, including a missing getItem method, is swallowed
            // and leaves canvas null, which returns before anything is cancelled.
            try {
                java.lang.reflect.Method m = tileObj.getClass().getMethod("getItem");
                Object res = m.invoke(tileObj);
                if (res instanceof net.minecraft.world.item.ItemStack is && is.has(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get())) {
                    canvas = is.get(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get());
                }
            } catch (Throwable ignored) {}
        }

        if (canvas == null) return;

        ensureModels();
        net.minecraft.client.model.geom.ModelPart model = cachedFlagModel;
        if (model == null) return;

        // With no level or no usable position the flag is drawn as an item: the facing rotation
        // and wind sway are skipped, and the pole is drawn instead.
        boolean isItem = tile.getLevel() == null || pos == null || pos.equals(BlockPos.ZERO);

        net.minecraft.world.level.block.state.BlockState state = tile.getBlockState();
        Direction facing = Direction.NORTH;
        if (state != null && state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)) {
            facing = state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING);
        }

        com.ixririo.betterbanners.component.BannerCut cut = com.ixririo.betterbanners.component.BannerCut.RECTANGLE;
        if (tile.components() != null && tile.components().has(com.ixririo.betterbanners.init.ModDataComponents.BANNER_CUT.get())) {
            cut = tile.components().get(com.ixririo.betterbanners.init.ModDataComponents.BANNER_CUT.get());
        }

        // Dye color comes from the default stack of the block's item; it is null only when there
        // is no block state.
        net.minecraft.world.item.DyeColor dyeColor = state != null ? com.ixririo.betterbanners.util.BannerItemHelper.getDyeColor(state.getBlock().asItem().getDefaultInstance()) : null;
        long gameTime = tile.getLevel() != null ? tile.getLevel().getGameTime() : 0L;
        // Frames advance with game time: with frameTicks 5, frameCount 4 and gameTime 37, 37 / 5 =
        // 7 and 7 % 4 gives frame 3. frameTicks is clamped to at least 1, so a zero value cannot
        // divide by zero. Without a level, gameTime is 0, which holds frame 0.
        int frame = canvas.frameCount() > 1
                ? (int) ((gameTime / Math.max(1, canvas.frameTicks())) % canvas.frameCount())
                : 0;

        boolean is3D = com.ixririo.betterbanners.client.BetterBannersConfig.getInstance().is3D(canvas);

        ResourceLocation customClothTex = com.ixririo.betterbanners.client.BannerTextureManager.getFlagClothTexture(
                canvas, dyeColor, frame, cut);

        if (customClothTex == null) return;

        // From here on the original render is suppressed; the guards above leave it running.
        ci.cancel(); // Prevent the default flag rendering for our custom flag

        // Non-glowing canvases keep the incoming light; glowing ones choose by redstone mode, with
        // the signal read as 0 when there is no level or position.
        int light = packedLight;
        if (canvas.glowing()) {
            int rsSignal = tile.getLevel() != null && pos != null ?
                    com.ixririo.betterbanners.util.BannerRedstoneHelper.getRedstoneSignal(tile.getLevel(), pos) : 0;
            
            if (canvas.redstoneMode() == 2) {
                // Mode 2 packs full sky light with block light equal to the signal but at least 2:
                // signal 1 gives block light 2 and signal 9 gives 9. With no signal the packed
                // light is unchanged.
                light = rsSignal > 0 ? (0xF0 << 16) | (Math.max(2, Math.round(15.0f * (rsSignal / 15.0f))) << 4) : packedLight;
            } else if (canvas.redstoneMode() == 3) {
                // Mode 3 is inverted: full brightness only while unpowered.
                light = rsSignal == 0 ? LightTexture.FULL_BRIGHT : packedLight;
            } else {
                // Mode 0 glows regardless of redstone; any other mode glows only while powered.
                light = (canvas.redstoneMode() == 0 || rsSignal > 0) ? LightTexture.FULL_BRIGHT : packedLight;
            }
        }

        // Two poses are pushed here and both are popped at the end, so each branch in between must
        // balance its own pushes and pops.
        poseStack.pushPose();

        // Center at world block center
        if (!isItem) {
            poseStack.translate(0.5, 0.5, 0.5);
            poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        } else {
            poseStack.translate(0.5, 0.5, 0.5); // No facing rotation for item, centering the banner/pole
        }

        // Scale flag like the banner model
        poseStack.pushPose();
        // Two-thirds scale as in the vanilla banner model, with Y and Z negated to flip model
        // space.
        poseStack.scale(0.6666667f, -0.6666667f, -0.6666667f);

        // Render Pole/Base if in item
        if (isItem && cachedPoleModel != null) {
            VertexConsumer poleConsumer = net.minecraft.client.resources.model.ModelBakery.BANNER_BASE.buffer(bufferSource, net.minecraft.client.renderer.RenderType::entitySolid);
            cachedPoleModel.render(poseStack, poleConsumer, light, packedOverlay);
        }

        // Wind sway for placed flags
        if (!isItem) {
            // Each block gets its own phase from a weighted sum of its coordinates plus game time,
            // wrapped into 0..99 by floorMod so negative coordinates stay in range; at (1, 2, 3)
            // with gameTime 0 the sum is 7 + 18 + 39 = 64.
            float phase = pos != null && !pos.equals(BlockPos.ZERO) ? Math.floorMod(pos.getX() * 7L + pos.getY() * 9L + pos.getZ() * 13L + gameTime, 100L) + partialTicks : 0.0F;
            // A cosine with a 100-tick period, scaled to plus or minus 3 degrees; phase 64 gives
            // cos of 0.64 of a turn, about -0.64, so roughly -1.9 degrees.
            float sway = net.minecraft.util.Mth.cos((float) (Math.PI * 2) * phase / 100.0F) * 3.0F;
            poseStack.mulPose(Axis.YP.rotationDegrees(sway));
        }

        // Orient and position the flag part
        model.xRot = 1.5707964F;
        model.yRot = (float) Math.PI;
        model.zRot = 1.5707964F;
        model.x = 1.5f;   // Pivot X
        model.y = 1.0f;   // Pivot Y
        model.z = 0.0f;   // Pivot Z

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutout(customClothTex));

        if (is3D) {
            model.render(poseStack, consumer, light, packedOverlay);

            // Borders use the no-cull type and are drawn after translateAndRotate, so they share
            // the part's transform, which model.render applies by itself.
            VertexConsumer borderConsumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(customClothTex));
            poseStack.pushPose();
            model.translateAndRotate(poseStack);
            BannerGeometryRenderer.renderFlagCutBorders(poseStack, borderConsumer, canvas, cut, frame, light, packedOverlay);
            poseStack.popPose();
        } else {
            poseStack.pushPose();
            model.translateAndRotate(poseStack);
            renderFlagSurface(poseStack.last().pose(), consumer, light);
            poseStack.popPose();
        }

        // The glow pass draws the same geometry again through the eyes render type at full
        // brightness, on top of the lit base pass.
        if (canvas.glowing()) {
            VertexConsumer glowConsumer = bufferSource.getBuffer(RenderType.eyes(customClothTex));
            if (is3D) {
                model.render(poseStack, glowConsumer, LightTexture.FULL_BRIGHT, packedOverlay);
            } else {
                poseStack.pushPose();
                model.translateAndRotate(poseStack);
                renderFlagSurface(poseStack.last().pose(), glowConsumer, LightTexture.FULL_BRIGHT);
                poseStack.popPose();
            }
        }

        poseStack.popPose();
        poseStack.popPose();
    }

    /** Renders a flat double-sided flag surface, used when 3D rendering is off */
    private void renderFlagSurface(Matrix4f matrix, VertexConsumer consumer, int light) {
        // Extent in the part's posed space is 1.25 wide by 2.5 tall, the same 1:2 ratio as the 20
        // by 40 texel regions below; after the two-thirds scale it spans about 0.83 by 1.67.
        float minX = -0.625F;
        float maxX = 0.625F;
        float minY = 0.0F;
        float maxY = 2.5F;
        float z = -0.09375F;
        
        // UVs of the flag cloth texture's 64-unit layout: front region 1..21 by 1..41, back region
        // 22..42 with the same V range.
        float uMinFront = 1.0F / 64.0F;
        float uMaxFront = 21.0F / 64.0F;
        float vMinFront = 1.0F / 64.0F;
        float vMaxFront = 41.0F / 64.0F;
        
        float uMinBack = 22.0F / 64.0F;
        float uMaxBack = 42.0F / 64.0F;
        float vMinBack = 1.0F / 64.0F;
        float vMaxBack = 41.0F / 64.0F;

        consumer.addVertex(matrix, minX, minY, z)
                .setColor(255, 255, 255, 255)
                .setUv(uMinFront, vMinFront)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0, 0, -1);

        consumer.addVertex(matrix, minX, maxY, z)
                .setColor(255, 255, 255, 255)
                .setUv(uMinFront, vMaxFront)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0, 0, -1);

        consumer.addVertex(matrix, maxX, maxY, z)
                .setColor(255, 255, 255, 255)
                .setUv(uMaxFront, vMaxFront)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0, 0, -1);

        consumer.addVertex(matrix, maxX, minY, z)
                .setColor(255, 255, 255, 255)
                .setUv(uMaxFront, vMinFront)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0, 0, -1);

        // The back face sits 0.0005 further along +Z so the two faces do not overlap exactly, and
        // it is wound in reverse with a +Z normal; its U runs opposite to X, so the back region is
        // mapped mirrored relative to the front.
        consumer.addVertex(matrix, maxX, minY, z + 0.0005F)
                .setColor(255, 255, 255, 255)
                .setUv(uMinBack, vMinFront)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0, 0, 1);

        consumer.addVertex(matrix, maxX, maxY, z + 0.0005F)
                .setColor(255, 255, 255, 255)
                .setUv(uMinBack, vMaxFront)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0, 0, 1);

        consumer.addVertex(matrix, minX, maxY, z + 0.0005F)
                .setColor(255, 255, 255, 255)
                .setUv(uMaxBack, vMaxFront)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0, 0, 1);

        consumer.addVertex(matrix, minX, minY, z + 0.0005F)
                .setColor(255, 255, 255, 255)
                .setUv(uMaxBack, vMinFront)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0, 0, 1);
    }
}
