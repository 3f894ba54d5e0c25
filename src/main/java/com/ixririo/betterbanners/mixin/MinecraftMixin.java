/*
 * Client-side pick-block hook that adds the looked-at banner's custom canvas to the picked item
 * just before it enters the player's inventory. The position comes from the current crosshair
 * block hit. The canvas comes from the renderer's client data, then the block entity's components,
 * then an item returned by a public getItem() found by reflection. The canvas, resolution, back
 * canvas and triptych components are copied only when a canvas was found and the picked item is a
 * banner or flag.
 */
package com.ixririo.betterbanners.mixin;

import com.ixririo.betterbanners.client.CustomBanner3DRenderer;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.util.BannerItemHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Minecraft.class)
public class MinecraftMixin {

    /**
     * Rewrites the first ItemStack local of pickBlock where setPickedItem is called, so the value
     * returned here is what goes to the inventory. The stack is edited in place and the same
     * reference is returned.
     */
    @ModifyVariable(method = "pickBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Inventory;setPickedItem(Lnet/minecraft/world/item/ItemStack;)V"), ordinal = 0)
    private ItemStack betterbanners$attachCanvasToPickedBlock(ItemStack itemstack) {
        if (itemstack == null || itemstack.isEmpty()) return itemstack;

        Minecraft mc = (Minecraft) (Object) this;
        // Entity hits, misses and picks made with no level loaded leave the item as it was.
        if (mc.hitResult instanceof BlockHitResult bhr && mc.level != null) {
            BlockPos pos = bhr.getBlockPos();
            CanvasData canvas = CustomBanner3DRenderer.getBannerData(pos);

            // Fallback: check block entity components or getItem() results
            BlockEntity be = mc.level.getBlockEntity(pos);
            if (canvas == null && be != null && be.components() != null && be.components().has(ModDataComponents.CANVAS_DATA.get())) {
                canvas = be.components().get(ModDataComponents.CANVAS_DATA.get());
            }

            if (canvas == null && be != null) {
                try {
                    java.lang.reflect.Method m = be.getClass().getMethod("getItem");
                    Object res = m.invoke(be);
                    if (res instanceof ItemStack is) {
                        if (is.has(ModDataComponents.CANVAS_DATA.get())) {
                            canvas = is.get(ModDataComponents.CANVAS_DATA.get());
                        }
                        // This cut copy happens before the banner check below, so it applies to
                        // any picked item whose block entity's getItem() carries one.
                        if (is.has(ModDataComponents.BANNER_CUT.get())) {
                            itemstack.set(ModDataComponents.BANNER_CUT.get(), is.get(ModDataComponents.BANNER_CUT.get()));
                        }
                    }
                } catch (Throwable ignored) {}
            }

            if (canvas != null && BannerItemHelper.isBannerOrFlag(itemstack)) {
                itemstack.set(ModDataComponents.CANVAS_DATA.get(), canvas);
                itemstack.set(ModDataComponents.BANNER_RESOLUTION.get(), canvas.resolutionTier());
                // These copies run after the reflective one, so a block entity's own BANNER_CUT
                // replaces one taken from getItem().
                if (be != null && be.components() != null) {
                    if (be.components().has(ModDataComponents.BANNER_CUT.get())) {
                        itemstack.set(ModDataComponents.BANNER_CUT.get(), be.components().get(ModDataComponents.BANNER_CUT.get()));
                    }
                    if (be.components().has(ModDataComponents.BACK_CANVAS_DATA.get())) {
                        itemstack.set(ModDataComponents.BACK_CANVAS_DATA.get(), be.components().get(ModDataComponents.BACK_CANVAS_DATA.get()));
                    }
                    if (be.components().has(ModDataComponents.TRIPTYCH_DATA.get())) {
                        itemstack.set(ModDataComponents.TRIPTYCH_DATA.get(), be.components().get(ModDataComponents.TRIPTYCH_DATA.get()));
                    }
                }
            }
        }
        return itemstack;
    }
}
