/*
 * Extends the vanilla banner block for banners whose block entity carries this mod's components.
 * It gives such banners a comparator signal derived from their canvas. Wood and wool items grow a
 * triptych's spacing and side width. Canvas and triptych data are copied onto dropped and
 * pick-block items, with triptych upgrades refunded as sticks and white wool. A removed banner's
 * canvas is cleared from the level store and from tracking clients. Canvas data can live in the
 * server level store, a client renderer cache or the block entity components, and pick-block
 * consults them in that order.
 */
package com.ixririo.betterbanners.mixin;

import com.ixririo.betterbanners.client.CustomBanner3DRenderer;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.TriptychData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.network.ModPayloads;
import com.ixririo.betterbanners.world.BannerWorldDataManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractBannerBlock.class)
public abstract class AbstractBannerBlockMixin extends Block {

    public AbstractBannerBlockMixin(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Every banner counts as a comparator source, though banners without a canvas still output
        // 0.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof BannerBlockEntity bannerBe) {
            CanvasData canvas = null;
            // Null components or a missing canvas leave canvas null, giving a signal of 0.
            if (bannerBe.components() != null && bannerBe.components().has(ModDataComponents.CANVAS_DATA.get())) {
                canvas = bannerBe.components().get(ModDataComponents.CANVAS_DATA.get());
            }
            
            if (canvas != null) {
                // An animated canvas outputs its current frame plus one, capped at 15: frame 0
                // gives 1, frame 4 gives 5, frame 20 gives 15. The frame is taken from the level's
                // game time, so the signal changes as the animation plays.
                if (canvas.frameCount() > 1) {
                    int activeFrame = canvas.getAnimationFrame(level.getGameTime());
                    return Math.min(15, activeFrame + 1); // 1-15 scaling
                } else if (canvas.glowing()) {
                    return 15; // Fully lit
                }
                return 1; // Basic block signal
            }
        }
        return 0;
    }

    private boolean isWoodItem(ItemStack stack) {
        // Matching is by item and tag, so any log, plank or wooden slab in those tags counts, not
        // just one wood type.
        return stack.is(Items.STICK)
                || stack.is(ItemTags.LOGS)
                || stack.is(ItemTags.PLANKS)
                || stack.is(ItemTags.WOODEN_SLABS);
    }

    /** Wood items widen triptych spacing, wool widens the side panels (each up to 3). */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Spacing grows by one per click while below 3, so it stops at 3. At the cap, or with no
        // triptych data, the click falls through to the wool check and then to vanilla handling.
        if (isWoodItem(stack)) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof BannerBlockEntity bannerBe && bannerBe.components() != null
                    && bannerBe.components().has(ModDataComponents.TRIPTYCH_DATA.get())) {
                TriptychData triptych = bannerBe.components().get(ModDataComponents.TRIPTYCH_DATA.get());
                if (triptych != null && triptych.spacing() < 3) {
                    if (!level.isClientSide()) {
                        // setComponents replaces the whole map, so all existing components are
                        // copied in first and only the triptych entry is overwritten.
                        bannerBe.setComponents(DataComponentMap.builder().addAll(bannerBe.components())
                                .set(ModDataComponents.TRIPTYCH_DATA.get(),
                                        triptych.withSpacing(triptych.spacing() + 1)).build());
                        // setChanged marks the block entity for saving, and sendBlockUpdated with
                        // flag 3 sends the new data to clients.
                        bannerBe.setChanged();
                        level.sendBlockUpdated(pos, state, state, 3);
                        // Creative players keep the item.
                        if (!player.isCreative())
                            stack.shrink(1);
                        // A null player makes the sound play for everyone nearby, including the
                        // clicking player.
                        level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0f, 1.2f);
                    }
                    // The client returns success without touching the data; it sees the new
                    // spacing through the block update.
                    return ItemInteractionResult.sidedSuccess(level.isClientSide());
                }
            }
        }
        if (stack.is(ItemTags.WOOL)) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof BannerBlockEntity bannerBe && bannerBe.components() != null
                    && bannerBe.components().has(ModDataComponents.TRIPTYCH_DATA.get())) {
                TriptychData triptych = bannerBe.components().get(ModDataComponents.TRIPTYCH_DATA.get());
                // Same flow as wood, but for side width, also capped at 3, with a wool sound at
                // normal pitch.
                if (triptych != null && triptych.sideWidth() < 3) {
                    if (!level.isClientSide()) {
                        TriptychData updated = triptych.withSideWidth(triptych.sideWidth() + 1);
                        bannerBe.setComponents(DataComponentMap.builder().addAll(bannerBe.components())
                                .set(ModDataComponents.TRIPTYCH_DATA.get(), updated).build());
                        bannerBe.setChanged();
                        level.sendBlockUpdated(pos, state, state, 3);
                        if (!player.isCreative())
                            stack.shrink(1);
                        level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
                    }
                    return ItemInteractionResult.sidedSuccess(level.isClientSide());
                }
            }
        }
        // Any other item, or a triptych already at the cap, gets vanilla handling.
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    /** Carries the block entity's components onto dropped banners and returns added sticks and wool. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Copied into a mutable list because stick and wool stacks may be appended.
        List<ItemStack> drops = new ArrayList<>(super.getDrops(state, params));
        BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (be instanceof BannerBlockEntity bannerBe && bannerBe.components() != null) {
            // The canvas BlockMixin remembered when a player broke the banner, if any.
            CanvasData broken = BannerWorldDataManager.takeRecentlyBroken(bannerBe.getBlockPos());
            for (ItemStack stack : drops) {
                // Every dropped banner takes all block-entity components, so triptych and canvas
                // data survive breaking (a triptych's upgrades are refunded below).
                if (stack.getItem() instanceof BannerItem) {
                    stack.applyComponents(bannerBe.components());
                    // A remembered canvas overrides the one that applyComponents just copied.
                    if (broken != null) stack.set(ModDataComponents.CANVAS_DATA.get(), broken);
                }
            }
            if (bannerBe.components().has(ModDataComponents.TRIPTYCH_DATA.get())) {
                TriptychData triptych = bannerBe.components().get(ModDataComponents.TRIPTYCH_DATA.get());
                if (triptych != null) {
                    // The dropped banner goes back to spacing 0 and width 0, as the refund returns
                    // the upgrades: the refund is always sticks and white wool, one per level,
                    // whatever wood or wool was used. Spacing 2 and width 3 drop 2 sticks and 3
                    // white wool.
                    for (ItemStack stack : drops)
                        if (stack.getItem() instanceof BannerItem)
                            stack.set(ModDataComponents.TRIPTYCH_DATA.get(), triptych.withSpacing(0).withSideWidth(0));
                    // A level of 0 adds no stack at all, so an unupgraded triptych drops only the
                    // banner.
                    if (triptych.spacing() > 0)
                        drops.add(new ItemStack(Items.STICK, triptych.spacing()));
                    if (triptych.sideWidth() > 0)
                        drops.add(new ItemStack(Items.WHITE_WOOL, triptych.sideWidth()));
                }
            }
        }
        return drops;
    }

    @Override
    protected void onRemove(
            net.minecraft.world.level.block.state.BlockState state,
            Level level, BlockPos pos,
            net.minecraft.world.level.block.state.BlockState newState, boolean isMoving) {
        super.onRemove(state, level, pos, newState, isMoving);
        // Replaced by another block: its canvas leaves the level's store and the clients' caches.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            // State changes that keep the same block skip this step, so their canvas stays stored;
            // on the client the step never runs.
            BannerWorldDataManager.get(serverLevel).removeBanner(pos);
            // Every player tracking the chunk is told to drop its cached canvas for pos.
            PacketDistributor.sendToPlayersTrackingChunk(serverLevel, new ChunkPos(pos),
                    new ModPayloads.ClientboundRemoveBannerCanvasPayload(pos));
        }
    }

    /**
     * Returns the item to place when a player middle-clicks (pick block) this banner.
     * Ensures the pick-block result carries our canvas, resolution, and triptych data.
     */
    @Override
    public ItemStack getCloneItemStack(
            LevelReader level,
            BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        // Starts from the vanilla stack, then layers this mod's components on top.
        ItemStack stack = super.getCloneItemStack(level, pos, state);
        // Source-1: server world data
        CanvasData canvas = null;
        // Only a server level has the world-data store, so on the client this source is skipped.
        if (level instanceof ServerLevel serverLevel) {
            canvas = BannerWorldDataManager.get(serverLevel).getBanner(pos);
        }
        // Source-2: client-side cache
        if (canvas == null)
            canvas = CustomBanner3DRenderer.getBannerData(pos);
        // Source-3: BE components
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof BannerBlockEntity bannerBe && bannerBe.components() != null) {
            // The component canvas is used only if neither store had one; back canvas, cut and
            // triptych always come from the components.
            if (canvas == null && bannerBe.components().has(ModDataComponents.CANVAS_DATA.get()))
                canvas = bannerBe.components().get(ModDataComponents.CANVAS_DATA.get());
            if (bannerBe.components().has(ModDataComponents.BACK_CANVAS_DATA.get()))
                stack.set(ModDataComponents.BACK_CANVAS_DATA.get(), bannerBe.components().get(ModDataComponents.BACK_CANVAS_DATA.get()));
            if (bannerBe.components().has(ModDataComponents.BANNER_CUT.get()))
                stack.set(ModDataComponents.BANNER_CUT.get(), bannerBe.components().get(ModDataComponents.BANNER_CUT.get()));
            if (bannerBe.components().has(ModDataComponents.TRIPTYCH_DATA.get()))
                stack.set(ModDataComponents.TRIPTYCH_DATA.get(), bannerBe.components().get(ModDataComponents.TRIPTYCH_DATA.get()));
        }
        if (canvas != null) {
            // The canvas and its tier are set whichever of the three sources supplied it.
            stack.set(ModDataComponents.CANVAS_DATA.get(), canvas);
            // Stamp the resolution tier alongside the canvas
            stack.set(ModDataComponents.BANNER_RESOLUTION.get(), canvas.resolutionTier());
        }
        return stack;
    }
}
