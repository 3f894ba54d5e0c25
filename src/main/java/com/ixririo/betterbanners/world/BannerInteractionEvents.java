/*
 * Handles right-clicks on placed banners with glow ink sacs, blank patterns or paper, shears,
 * redstone dust or torches, and wool, each changing or copying the banner's custom canvas or
 * triptych data. Each canvas branch finds the current CanvasData by checking the server's
 * per-position world store, then the block entity's component map, then, on the client, the
 * renderer's cache. It writes the result back into the component map and marks the block entity
 * dirty. The client then refreshes the renderer cache, while the server updates the world store
 * and sends a sync payload to players tracking the chunk. A handled click cancels the event with a
 * sided success result, so the default right-click behaviour does not also run.
 */
package com.ixririo.betterbanners.world;

import com.ixririo.betterbanners.client.CustomBanner3DRenderer;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.component.TriptychData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.network.ModPayloads;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registered on the event bus for the betterbanners mod id, so the static handler below is found
 * without any manual registration.
 */
@EventBusSubscriber(modid = "betterbanners")
public class BannerInteractionEvents {

    /**
     * Called on both logical sides for each right-click on a block, so every branch separates
     * client-only work (the renderer cache) from server-only work (consuming items, saved data,
     * particles, packets).
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // The state is read once up front and reused by the shears wall-banner check and by the
        // sendBlockUpdated calls, which pass it as both the old and new state because only block
        // entity data changes.
        BlockState state = level.getBlockState(pos);

        // 1. Interaction with Glow Ink Sac
        if (held.is(Items.GLOW_INK_SAC)) {
            BlockEntity be = level.getBlockEntity(pos);
            // Any block whose block entity is not a BannerBlockEntity falls through untouched,
            // leaving the click to default handling.
            if (be instanceof BannerBlockEntity bannerBe) {
                CanvasData current = null;

                // The world store is only reachable through a ServerLevel, so on the client the
                // lookup starts at the component map instead.
                if (level instanceof ServerLevel serverLevel) {
                    current = BannerWorldDataManager.get(serverLevel).getBanner(pos);
                }
                // This is only consulted when the world store had no entry, which keeps the
                // server's stored copy authoritative for this position.
                if (current == null && bannerBe.components() != null && bannerBe.components().has(ModDataComponents.CANVAS_DATA.get())) {
                    current = bannerBe.components().get(ModDataComponents.CANVAS_DATA.get());
                }
                // The client may hold canvas data received through sync packets that is not in its
                // copy of the components, so the renderer cache is the last fallback.
                if (current == null && level.isClientSide()) {
                    current = CustomBanner3DRenderer.getBannerData(pos);
                }

                // With no canvas anywhere, a fresh tier 0 canvas is built so a plain vanilla
                // banner can still be turned glowing.
                if (current == null) {
                    // OR-ing with 0xFF000000 forces the alpha byte to fully opaque, so a diffuse
                    // colour of 0x123456 becomes 0xFF123456.
                    int baseColor = bannerBe.getBaseColor().getTextureDiffuseColor() | 0xFF000000;
                    int[] dims = CanvasData.getDimensionsForTier(0);
                    // The pixel array holds width times height entries, one int per pixel, filled
                    // row data being all one colour here.
                    int[] px = new int[dims[0] * dims[1]];
                    java.util.Arrays.fill(px, baseColor);
                    current = new CanvasData(0, dims[0], dims[1], px, false, 1, 5, false);
                }

                // An already glowing canvas skips this block and does not cancel the event, so the
                // click falls through to later checks and default handling and no ink is spent.
                if (!current.glowing()) {
                    CanvasData updated = current.withGlowing(true);
                    // Into the block entity's components too, which the drop and comparator read;
                    // mark the block entity dirty so its state gets saved
                    bannerBe.setComponents(net.minecraft.core.component.DataComponentMap.builder()
                            .addAll(bannerBe.components()).set(ModDataComponents.CANVAS_DATA.get(), updated).build());
                    bannerBe.setChanged();

                    // The client only updates its renderer cache for immediate feedback; item use,
                    // sound, particles and persistence all happen on the server.
                    if (level.isClientSide()) {
                        CustomBanner3DRenderer.setWorldBanner(pos, updated);
                    } else {
                        // Creative players keep their ink sac; survival players lose one per
                        // successful application.
                        if (!player.isCreative()) {
                            held.shrink(1);
                        }
                        // Passing null as the player plays the sound to everyone nearby, including
                        // the player who clicked.
                        level.playSound(null, pos, SoundEvents.GLOW_INK_SAC_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
                        if (level instanceof ServerLevel serverLevel) {
                            serverLevel.sendParticles(ParticleTypes.GLOW,
                                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                                    12, 0.2, 0.4, 0.2, 0.05);
                            
                            // Storing the update in the world store keeps the first lookup in
                            // later clicks consistent with the component map.
                            BannerWorldDataManager.get(serverLevel).setBanner(pos, updated);
                            // Every player tracking the chunk receives the new canvas, so other
                            // clients' renderer caches match without reloading the block.
                            PacketDistributor.sendToPlayersTrackingChunk(
                                    serverLevel,
                                    new net.minecraft.world.level.ChunkPos(pos),
                                    new ModPayloads.ClientboundSyncBannerCanvasPayload(pos, updated)
                            );
                        }
                    }

                    // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME
                    // on the server.
                    event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
                    event.setCanceled(true);
                    // Returning here stops later branches from also reacting to the same click.
                    return;
                }
            }
        }

        // 2. Interaction with Empty Pattern or Paper
        if (held.is(ModItems.EMPTY_PATTERN.get()) || held.is(Items.PAPER)) {
            BlockEntity be = level.getBlockEntity(pos);
            // Only banners whose canvas has a non-empty pixel array are copied; otherwise nothing
            // is consumed and the event is left uncancelled.
            if (be instanceof BannerBlockEntity bannerBe) {
                CanvasData current = null;

                if (level instanceof ServerLevel serverLevel) {
                    current = BannerWorldDataManager.get(serverLevel).getBanner(pos);
                }
                if (current == null && bannerBe.components() != null && bannerBe.components().has(ModDataComponents.CANVAS_DATA.get())) {
                    current = bannerBe.components().get(ModDataComponents.CANVAS_DATA.get());
                }
                if (current == null && level.isClientSide()) {
                    current = CustomBanner3DRenderer.getBannerData(pos);
                }

                if (current != null && current.pixels() != null && current.pixels().length > 0) {
                    // The client does nothing beyond cancelling, because the server creates the
                    // item and the inventory change syncs back.
                    if (!level.isClientSide()) {
                        if (!player.isCreative()) {
                            held.shrink(1);
                        }

                        // A banner whose canvas is 16 by 32 yields the name "Banner Pattern
                        // (16x32)", used both in the pattern data and as the item's display name.
                        ItemStack copiedPattern = new ItemStack(ModItems.CUSTOM_PATTERN.get());
                        String patternName = "Banner Pattern (" + current.width() + "x" + current.height() + ")";
                        PatternData pData = new PatternData(
                                patternName,
                                current.width(),
                                current.height(),
                                java.util.Arrays.copyOf(current.pixels(), current.pixels().length)
                        );
                        copiedPattern.set(ModDataComponents.PATTERN_DATA.get(), pData);
                        copiedPattern.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal(patternName));

                        // If the inventory cannot take the item, it is dropped into the world
                        // instead of being lost.
                        if (!player.getInventory().add(copiedPattern)) {
                            player.drop(copiedPattern, false);
                        }

                        level.playSound(null, pos, SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.BLOCKS, 1.0f, 1.0f);
                        if (level instanceof ServerLevel serverLevel) {
                            serverLevel.sendParticles(ParticleTypes.ENCHANT,
                                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                                    14, 0.2, 0.4, 0.2, 0.1);
                        }
                        // The true flag shows the text above the hotbar rather than in chat.
                        player.displayClientMessage(net.minecraft.network.chat.Component.literal("Copied banner artwork to Custom Pattern!"), true);
                    }

                    event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // 2b. Interaction with Shears to toggle Tapestry mode
        if (held.is(Items.SHEARS) && state.getBlock() instanceof net.minecraft.world.level.block.WallBannerBlock) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof BannerBlockEntity bannerBe) {
                CanvasData current = null;
                if (level instanceof ServerLevel serverLevel) {
                    current = BannerWorldDataManager.get(serverLevel).getBanner(pos);
                }
                if (current == null && bannerBe.components() != null && bannerBe.components().has(ModDataComponents.CANVAS_DATA.get())) {
                    current = bannerBe.components().get(ModDataComponents.CANVAS_DATA.get());
                }
                if (current == null && level.isClientSide()) {
                    current = CustomBanner3DRenderer.getBannerData(pos);
                }
                
                // A banner with no canvas gets the same opaque base-colour tier 0 canvas as in the
                // glow branch, so it can be toggled to tapestry.
                if (current == null) {
                    int baseColor = bannerBe.getBaseColor().getTextureDiffuseColor() | 0xFF000000;
                    int[] dims = CanvasData.getDimensionsForTier(0);
                    int[] px = new int[dims[0] * dims[1]];
                    java.util.Arrays.fill(px, baseColor);
                    current = new CanvasData(0, dims[0], dims[1], px, false, 1, 5, false);
                }
                
                // Each click flips the flag, so successive clicks alternate between tapestry and
                // normal display, and no shears durability is used here.
                boolean newTapestryState = !current.isTapestry();
                CanvasData updated = current.withTapestry(newTapestryState);
                
                bannerBe.setComponents(net.minecraft.core.component.DataComponentMap.builder()
                        .addAll(bannerBe.components()).set(ModDataComponents.CANVAS_DATA.get(), updated).build());
                bannerBe.setChanged();
                
                if (level.isClientSide()) {
                    CustomBanner3DRenderer.setWorldBanner(pos, updated);
                } else {
                    level.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 1.0f, 1.0f);
                    if (level instanceof ServerLevel serverLevel) {
                        BannerWorldDataManager.get(serverLevel).setBanner(pos, updated);
                        PacketDistributor.sendToPlayersTrackingChunk(
                                serverLevel,
                                new net.minecraft.world.level.ChunkPos(pos),
                                new ModPayloads.ClientboundSyncBannerCanvasPayload(pos, updated)
                        );
                    }
                }
                
                // This branch cancels without returning, but the later item checks test for
                // redstone and wool, which a held pair of shears does not match.
                event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
                event.setCanceled(true);
            }
        }

        // 2c. Interaction with Redstone Dust or Torch to cycle Redstone Mode
        if (held.is(Items.REDSTONE) || held.is(Items.REDSTONE_TORCH)) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof BannerBlockEntity bannerBe) {
                CanvasData current = null;
                if (level instanceof ServerLevel serverLevel) {
                    current = BannerWorldDataManager.get(serverLevel).getBanner(pos);
                }
                if (current == null && bannerBe.components() != null && bannerBe.components().has(ModDataComponents.CANVAS_DATA.get())) {
                    current = bannerBe.components().get(ModDataComponents.CANVAS_DATA.get());
                }
                if (current == null && level.isClientSide()) {
                    current = CustomBanner3DRenderer.getBannerData(pos);
                }

                // A banner without any canvas is left alone here, unlike the glow and shears
                // branches, which create a default one.
                if (current != null) {
                    // Cycle redstone mode: Ignore -> On Pulse -> While Powered -> While Unpowered -> Ignore
                    int nextMode = (current.redstoneMode() + 1) % 4;
                    // The full constructor rebuilds the record with every field copied from the
                    // current canvas except the redstone mode.
                    CanvasData updated = new CanvasData(
                            current.resolutionTier(),
                            current.width(),
                            current.height(),
                            current.pixels(),
                            current.glowing(),
                            current.frameCount(),
                            current.frameTicks(),
                            current.isTapestry(),
                            current.isPingPong(),
                            nextMode,
                            current.redstoneAction(),
                            current.rangeStart(),
                            current.rangeEnd(),
                            current.resetTimeoutTicks()
                    );

                    bannerBe.setComponents(net.minecraft.core.component.DataComponentMap.builder()
                            .addAll(bannerBe.components())
                            .set(ModDataComponents.CANVAS_DATA.get(), updated)
                            .build());
                    bannerBe.setChanged();
                    // The block update makes the server resend the block entity, so clients also
                    // receive the changed components.
                    level.sendBlockUpdated(pos, state, state, 3);
                    
                    // Values outside 1 to 3, including 0, are shown as Ignore; the § codes set the
                    // text colour in the message.
                    String modeName = switch (nextMode) {
                        case 1 -> "§eOn Pulse (Step Frame)";
                        case 2 -> "§aWhile Powered (Play Loop)";
                        case 3 -> "§bWhile Unpowered (Play Loop)";
                        default -> "§7Ignore (Standard Playback)";
                    };

                    // The redstone item is not consumed in either branch, so one dust or torch can
                    // cycle the mode indefinitely.
                    if (level.isClientSide()) {
                        CustomBanner3DRenderer.setWorldBanner(pos, updated);
                    } else {
                        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 1.0f, 1.2f);
                        if (level instanceof ServerLevel serverLevel) {
                            BannerWorldDataManager.get(serverLevel).setBanner(pos, updated);
                            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                                    pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                                    6, 0.2, 0.2, 0.2, 0.05);
                            PacketDistributor.sendToPlayersTrackingChunk(
                                    serverLevel,
                                    new net.minecraft.world.level.ChunkPos(pos),
                                    new ModPayloads.ClientboundSyncBannerCanvasPayload(pos, updated)
                            );
                        }
                        // The mode message is only sent from the server, so the player sees it
                        // once rather than once per side.
                        player.displayClientMessage(net.minecraft.network.chat.Component.literal("§6[BetterBanners] §fRedstone Mode: " + modeName), true);
                    }
                    
                    event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
                    event.setCanceled(true);
                }
            }
        }

        // 3. Interaction with Wool Blocks to expand Triptych Side Width
        if (held.is(ItemTags.WOOL)) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof BannerBlockEntity bannerBe) {
                // Wool only affects banners that already carry triptych data; others fall through
                // without any change.
                if (bannerBe.components() != null && bannerBe.components().has(ModDataComponents.TRIPTYCH_DATA.get())) {
                    TriptychData triptych = bannerBe.components().get(ModDataComponents.TRIPTYCH_DATA.get());
                    // Side width grows by one per click and stops at 3, so a width of 2 becomes 3
                    // and further wool does nothing and is not consumed.
                    if (triptych != null && triptych.sideWidth() < 3) {
                        TriptychData updated = triptych.withSideWidth(triptych.sideWidth() + 1);
                        
                        // Updating component map on the block entity
                        bannerBe.setComponents(net.minecraft.core.component.DataComponentMap.builder()
                                .addAll(bannerBe.components())
                                .set(ModDataComponents.TRIPTYCH_DATA.get(), updated)
                                .build());
                        
                        bannerBe.setChanged();
                        // As in the redstone branch, the block update pushes the new component map
                        // to clients so the wider triptych shows without a separate payload.
                        level.sendBlockUpdated(pos, state, state, 3);
                        
                        // This runs on both sides, so the client also shrinks its view of the held
                        // stack straight away, matching the server's change.
                        if (!player.isCreative()) {
                            held.shrink(1);
                        }
                        level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
                        
                        // Particles can only be spawned from the server level, so the client skips
                        // them.
                        if (level instanceof ServerLevel serverLevel) {
                            serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                                    10, 0.3, 0.3, 0.3, 0.05);
                        }
                        
                        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
                        event.setCanceled(true);
                    }
                }
            }
        }
    }
}
