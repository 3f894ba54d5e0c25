/*
 * Makes living entities treat banners, and stacks accepted by
 * BannerItemHelper.isSupplementariesFlag, as head equipment by answering getEquipmentSlotForItem
 * before vanilla logic runs.
 */
package com.ixririo.betterbanners.mixin;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityEquipmentMixin {
    @Inject(method = "getEquipmentSlotForItem", at = @At("HEAD"), cancellable = true)
    private void betterbanners$getEquipmentSlotForItem(ItemStack stack, CallbackInfoReturnable<EquipmentSlot> cir) {
        // Empty stacks and all other items fall through to the vanilla slot choice; a match
        // cancels it with HEAD.
        if (stack.isEmpty()) return;
        
        if (stack.getItem() instanceof net.minecraft.world.item.BannerItem || com.ixririo.betterbanners.util.BannerItemHelper.isSupplementariesFlag(stack)) {
            cir.setReturnValue(EquipmentSlot.HEAD);
        }
    }
}
