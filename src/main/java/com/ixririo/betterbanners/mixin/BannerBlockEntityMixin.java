/*
 * Removes the canvas and back canvas components from the tag a banner block entity sends to
 * clients, after vanilla has built it. The keys are cleared from the nested components compound
 * and from the top level, and every other entry passes through.
 */
package com.ixririo.betterbanners.mixin;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BannerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Strips the betterbanners:canvas_data and betterbanners:back_canvas_data components
 * from the banner's update tag sent with chunk data.
 */
@Mixin(BannerBlockEntity.class)
public class BannerBlockEntityMixin {

    @Inject(method = "getUpdateTag", at = @At("RETURN"))
    private void betterbanners$stripCanvasFromChunkPacket(HolderLookup.Provider registries, CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag != null) {
            if (tag.contains("components")) {
                // getCompound returns the nested tag itself, so the removals edit the returned tag
                // in place.
                CompoundTag components = tag.getCompound("components");
                components.remove("betterbanners:canvas_data");
                components.remove("betterbanners:back_canvas_data");
            }
            // Top-level copies of the keys are removed too; removing an absent key does nothing.
            tag.remove("betterbanners:canvas_data");
            tag.remove("betterbanners:back_canvas_data");
        }
    }
}
