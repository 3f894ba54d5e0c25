/*
 * Keeps a banner's custom canvas tied to its block position through three Block hooks. Placement
 * copies the item's CANVAS_DATA into the level's BannerWorldDataManager and out to clients. Player
 * breaking finds the canvas and passes it to BannerWorldDataManager.recordRecentlyBroken.
 * Pick-block copies the canvas and related components back onto the cloned item. Each lookup falls
 * back through the same sources (world store or client data, block entity components, an item
 * reached through reflective getItem()) and stops at the first non-null canvas.
 */
package com.ixririo.betterbanners.mixin;

import com.ixririo.betterbanners.client.CustomBanner3DRenderer;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.network.ModPayloads;
import com.ixririo.betterbanners.world.BannerWorldDataManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Block.class)
public class BlockMixin {

    /**
     * Runs before vanilla placement on both sides. On the server the canvas is written to the
     * level's store and sent to each player tracking the chunk. On the client it goes straight to
     * CustomBanner3DRenderer.setWorldBanner, so the placer does not wait for the packet.
     */
    @Inject(method = "setPlacedBy", at = @At("HEAD"))
    private void betterbanners$onSetPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack, CallbackInfo ci) {
        if (stack != null && stack.has(ModDataComponents.CANVAS_DATA.get())) {
            CanvasData canvas = stack.get(ModDataComponents.CANVAS_DATA.get());
            if (canvas != null) {
                if (level instanceof ServerLevel serverLevel) {
                    BannerWorldDataManager.get(serverLevel).setBanner(pos, canvas);
                    // ChunkPos(pos) is the 16x16 column holding the block, so only players with
                    // that chunk loaded receive the payload.
                    PacketDistributor.sendToPlayersTrackingChunk(
                            serverLevel,
                            new ChunkPos(pos),
                            new ModPayloads.ClientboundSyncBannerCanvasPayload(pos, canvas)
                    );
                } else if (level.isClientSide()) {
                    com.ixririo.betterbanners.client.CustomBanner3DRenderer.setWorldBanner(pos, canvas);
                }
            }
        }
    }

    /**
     * Runs at HEAD, after the block is removed (a banner's canvas has left the store then) but
     * with its block entity given, so the canvas can still be read from the store, the block
     * entity's components, or a held item stack, in that order.
     */
    @Inject(method = "playerDestroy", at = @At("HEAD"))
    private void betterbanners$onPlayerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                                               BlockEntity blockEntity, ItemStack tool, CallbackInfo ci) {
        // On a client level nothing is looked up or recorded.
        if (level instanceof ServerLevel serverLevel) {
            CanvasData canvas = BannerWorldDataManager.get(serverLevel).getBanner(pos);
            if (canvas == null && blockEntity != null && blockEntity.components() != null
                    && blockEntity.components().has(ModDataComponents.CANVAS_DATA.get())) {
                canvas = blockEntity.components().get(ModDataComponents.CANVAS_DATA.get());
            }
            if (canvas == null && blockEntity != null) {
                // Block entities that hold an item stack expose it through getItem()
                try {
                    // getMethod finds only public methods, so a block entity without a public
                    // no-argument getItem throws NoSuchMethodException; the catch swallows it and
                    // canvas stays null.
                    java.lang.reflect.Method m = blockEntity.getClass().getMethod("getItem");
                    Object res = m.invoke(blockEntity);
                    if (res instanceof ItemStack is && is.has(ModDataComponents.CANVAS_DATA.get())) {
                        canvas = is.get(ModDataComponents.CANVAS_DATA.get());
                    }
                } catch (Throwable ignored) {}
            }
            if (canvas != null) {
                com.ixririo.betterbanners.world.BannerWorldDataManager.recordRecentlyBroken(pos, canvas);
            }
        }
    }

    /**
     * Runs after vanilla has built the clone stack and edits that same stack in place. The back
     * canvas, cut and triptych components are therefore attached even when no canvas is found,
     * while setReturnValue is reached only with a canvas.
     */
    @Inject(method = "getCloneItemStack", at = @At("RETURN"), cancellable = true)
    private void betterbanners$attachCustomCanvasToCloneItem(LevelReader level, BlockPos pos, BlockState state,
                                                             CallbackInfoReturnable<ItemStack> cir) {
        ItemStack stack = cir.getReturnValue();
        if (stack == null || stack.isEmpty()) return;
        // Clone items that are not banners or flags are returned untouched, even if the store
        // holds a canvas at this position.
        if (!com.ixririo.betterbanners.util.BannerItemHelper.isBannerOrFlag(stack)) return;

        CanvasData canvas = null;
        // Lookup order is the server store, then the renderer's client data, then block entity
        // components, then getItem(). On a client level the renderer is the first source tried.
        if (level instanceof ServerLevel serverLevel) {
            canvas = BannerWorldDataManager.get(serverLevel).getBanner(pos);
        }
        if (canvas == null) {
            canvas = CustomBanner3DRenderer.getBannerData(pos);
        }

        BlockEntity be = level.getBlockEntity(pos);
        if (be != null && be.components() != null) {
            if (canvas == null && be.components().has(ModDataComponents.CANVAS_DATA.get())) {
                canvas = be.components().get(ModDataComponents.CANVAS_DATA.get());
            }
            if (be.components().has(ModDataComponents.BACK_CANVAS_DATA.get())) {
                stack.set(ModDataComponents.BACK_CANVAS_DATA.get(), be.components().get(ModDataComponents.BACK_CANVAS_DATA.get()));
            }

            // Copiar os dados do Corte (Scissors) para a pick
            if (be.components().has(ModDataComponents.BANNER_CUT.get())) {
                stack.set(ModDataComponents.BANNER_CUT.get(), be.components().get(ModDataComponents.BANNER_CUT.get()));
            }

            // Copiar os dados do Tríptico para a pick
            if (be.components().has(ModDataComponents.TRIPTYCH_DATA.get())) {
                stack.set(ModDataComponents.TRIPTYCH_DATA.get(), be.components().get(ModDataComponents.TRIPTYCH_DATA.get()));
            }
        }

        // Reached only when every earlier source missed. A BANNER_CUT found here is set after the
        // component copy above, so it replaces any cut taken from the components.
        if (canvas == null && be != null) {
            try {
                java.lang.reflect.Method m = be.getClass().getMethod("getItem");
                Object res = m.invoke(be);
                if (res instanceof ItemStack is) {
                    if (is.has(ModDataComponents.CANVAS_DATA.get())) {
                        canvas = is.get(ModDataComponents.CANVAS_DATA.get());
                    }
                    if (is.has(ModDataComponents.BANNER_CUT.get())) {
                        stack.set(ModDataComponents.BANNER_CUT.get(), is.get(ModDataComponents.BANNER_CUT.get()));
                    }
                }
            } catch (Throwable ignored) {}
        }

        if (canvas != null) {
            stack.set(ModDataComponents.CANVAS_DATA.get(), canvas);
            // The item's BANNER_RESOLUTION is taken from the canvas itself, so the two always
            // match on the picked stack.
            stack.set(com.ixririo.betterbanners.init.ModDataComponents.BANNER_RESOLUTION.get(), canvas.resolutionTier());
            cir.setReturnValue(stack);
        }
    }
}
