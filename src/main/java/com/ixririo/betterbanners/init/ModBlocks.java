/*
 * Declares the mod's four blocks in a deferred block register under the betterbanners namespace.
 * Each block starts from a full copy of the vanilla loom's block properties, with occlusion turned
 * off. ModItems and ModBlockEntities call get() on these holders inside their own suppliers, so
 * the blocks must be registered before those run.
 */
package com.ixririo.betterbanners.init;

import com.ixririo.betterbanners.block.CustomLoomBlock;
import com.ixririo.betterbanners.block.EnhancedLoomBlock;
import com.ixririo.betterbanners.block.ImagineLoomBlock;
import com.ixririo.betterbanners.block.PatternProviderBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all blocks for the mod.
 */
public class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("betterbanners");

    // Enhanced Loom
    public static final DeferredBlock<Block> ENHANCED_LOOM = BLOCKS.register("enhanced_loom",
            () -> new EnhancedLoomBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LOOM).noOcclusion()));

    // Pattern Provider
    public static final DeferredBlock<Block> PATTERN_PROVIDER = BLOCKS.register("pattern_provider",
            () -> new PatternProviderBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LOOM).noOcclusion()));

    // Imagine Loom
    public static final DeferredBlock<Block> IMAGINE_LOOM = BLOCKS.register("imagine_loom",
            () -> new ImagineLoomBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LOOM).noOcclusion()));

    // Custom Loom
    public static final DeferredBlock<Block> CUSTOM_LOOM = BLOCKS.register("custom_loom",
            () -> new CustomLoomBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LOOM).noOcclusion()));

    /**
     * Attaches the register to the mod event bus; without this call none of the blocks exist.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
