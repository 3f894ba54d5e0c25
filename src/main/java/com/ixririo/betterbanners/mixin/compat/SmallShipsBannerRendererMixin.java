/*
 * Replaces the cloth drawn on Small Ships banners with a canvas-based texture when the ship's
 * banner item carries canvas data, and otherwise keeps the vanilla pattern rendering. The HEAD
 * injection stores the ship passed to renderBanner. The redirect of the renderPatterns call inside
 * that method reads the ship's banner stack through an entity data accessor found by reflection.
 * The RETURN injection then clears the stored ship, so the redirect depends on running between
 * those two injections. The reflected accessor lives in static fields shared by every renderer
 * instance.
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
import com.talhanation.smallships.world.entity.ship.abilities.Bannerable;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.talhanation.smallships.client.renderer.entity.ShipRenderer", remap = false)
public class SmallShipsBannerRendererMixin {
    /**
     * Ship being rendered by the current renderBanner call; it is non-null only between the HEAD
     * and RETURN injections, and the redirect reads it to find the banner stack.
     */
    @Unique
    private Object betterbanners$capturedShip;

    /**
     * Cached BANNER accessor of the ship class; it stays null when the reflective lookup failed,
     * which sends every ship banner to the vanilla fallback.
     */
    @Unique
    private static EntityDataAccessor<ItemStack> betterbanners$shipBannerAccessor = null;
    /**
     * Set before the lookup is attempted, so the reflection runs at most once, even when it
     * throws.
     */
    @Unique
    private static boolean betterbanners$accessorResolved = false;

    @Inject(method = "renderBanner", at = @At("HEAD"))
    private void betterbanners$captureShip(Bannerable bannerable, float partialTicks, float bannerWaveAngle,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        this.betterbanners$capturedShip = bannerable;
    }

    @Inject(method = "renderBanner", at = @At("RETURN"))
    private void betterbanners$releaseShip(Bannerable bannerable, float partialTicks, float bannerWaveAngle,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        this.betterbanners$capturedShip = null;
    }

    /**
     * Reads the ship's banner stack through its BANNER entity data accessor,
     * looked up once by reflection.
     */
    @SuppressWarnings("unchecked")
    @Unique
    private ItemStack betterbanners$resolveShipBanner(Object ship) {
        if (!betterbanners$accessorResolved) {
            betterbanners$accessorResolved = true;
            try {
                Class<?> shipClass = Class.forName("com.talhanation.smallships.world.entity.ship.Ship");
                // BANNER is read as a static field, hence the null target passed to field.get.
                Field field = shipClass.getDeclaredField("BANNER");
                field.setAccessible(true);
                betterbanners$shipBannerAccessor = (EntityDataAccessor<ItemStack>) field.get(null);
            } catch (Throwable t) {
            }
        }
        
        // A non-entity argument or an unresolved accessor skips straight to the empty stack.
        if (betterbanners$shipBannerAccessor != null && ship instanceof Entity entity) {
            try {
                Object val = entity.getEntityData().get(betterbanners$shipBannerAccessor);
                if (val instanceof ItemStack s) return s;
                // The stored value is accepted either directly as an ItemStack or wrapped in a
                // present Optional; anything else, or any exception from the entity data, yields
                // ItemStack.EMPTY.
                if (val instanceof java.util.Optional<?> opt && opt.isPresent() && opt.get() instanceof ItemStack s) {
                    return s;
                }
            } catch (Throwable t) {
            }
        }
        return ItemStack.EMPTY;
    }

    // Intercept a specific call to BannerRenderer.renderPatterns
    @Redirect(method = "renderBanner", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/blockentity/BannerRenderer;renderPatterns(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/client/model/geom/ModelPart;Lnet/minecraft/client/resources/model/Material;ZLnet/minecraft/world/item/DyeColor;Lnet/minecraft/world/level/block/entity/BannerPatternLayers;)V"))
    private void betterbanners$renderShipBannerPatterns(PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay, ModelPart flagPart,
            Material material, boolean isBanner, DyeColor dyeColor, BannerPatternLayers patternLayers) {
        // Uses the ship captured at HEAD; when none is stored, the resolver returns an empty stack
        // and the vanilla call at the end runs.
        ItemStack bannerStack = betterbanners$resolveShipBanner(this.betterbanners$capturedShip);
        
        if (!bannerStack.isEmpty() && bannerStack.has(ModDataComponents.CANVAS_DATA.get())) {
            CanvasData canvas = bannerStack.get(ModDataComponents.CANVAS_DATA.get());
            if (canvas != null) {
                BannerCut cut = bannerStack.getOrDefault(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);
                DyeColor color = BannerItemHelper.getDyeColor(bannerStack);
                
                // With no loaded level the time is 0, which selects frame 0.
                long gameTime = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0L;
                // The frame advances once every frameTicks ticks and wraps at frameCount; e.g.
                // game time 100, frameTicks 4 and frameCount 3 give 100/4=25 and 25%3=1. A
                // frameTicks of 0 is treated as 1, so the division cannot fail.
                int frame = canvas.frameCount() > 1 ? (int)((gameTime / Math.max(1, canvas.frameTicks())) % canvas.frameCount()) : 0;
                
                // A null texture means no custom cloth is available, so the vanilla call below is
                // used instead.
                ResourceLocation customClothTex = BannerTextureManager.getBannerClothTexture(canvas, color, frame, cut);
                
                if (customClothTex != null) {
                    boolean is3D = BetterBannersConfig.getInstance().is3D(canvas);
                    
                    // Render the canvas-based cloth instead of the pattern layers
                    VertexConsumer flagConsumer = bufferSource.getBuffer(RenderType.entityCutout(customClothTex));
                    
                    // The 3D path draws the flag part, then its cut borders with a no-cull render
                    // type. The borders are placed under the flag part's own transform inside a
                    // push/pop pair, so the outer pose is restored afterwards.
                    if (is3D) {
                        flagPart.render(poseStack, flagConsumer, packedLight, packedOverlay);
                        VertexConsumer borderConsumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(customClothTex));
                        poseStack.pushPose();
                        flagPart.translateAndRotate(poseStack);
                        BannerGeometryRenderer.renderCutBorders(poseStack, borderConsumer, canvas, cut, frame, packedLight, packedOverlay);
                        poseStack.popPose();
                    } else {
                        flagPart.render(poseStack, flagConsumer, packedLight, packedOverlay);
                    }
                    
                    // Glowing canvases draw the same flag geometry a second time with the eyes
                    // render type at full brightness, on top of the lit cloth.
                    if (canvas.glowing()) {
                        VertexConsumer emissiveConsumer = bufferSource.getBuffer(RenderType.eyes(customClothTex));
                        flagPart.render(poseStack, emissiveConsumer, LightTexture.FULL_BRIGHT, packedOverlay);
                    }
                    return; // Skip the vanilla pattern rendering
                }
            }
        }
        
        // Defaults to vanilla behavior for non-custom banners
        BannerRenderer.renderPatterns(poseStack, bufferSource, packedLight, packedOverlay, flagPart, material, isBanner, dyeColor, patternLayers);
    }
}
