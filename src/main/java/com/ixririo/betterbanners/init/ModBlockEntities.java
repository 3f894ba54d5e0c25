/*
 * Declares the mod's four block entity types in a deferred register under the betterbanners
 * namespace. Each type is bound to the matching block from ModBlocks and built from its block
 * entity constructor. Nothing is created when the class loads. Each supplier runs only when the
 * registry event fires, after register has attached the register to the mod event bus.
 */
package com.ixririo.betterbanners.init;

import com.ixririo.betterbanners.block.entity.CustomLoomBlockEntity;
import com.ixririo.betterbanners.block.entity.EnhancedLoomBlockEntity;
import com.ixririo.betterbanners.block.entity.ImagineLoomBlockEntity;
import com.ixririo.betterbanners.block.entity.PatternProviderBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all block entity types for the mod.
 */
public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "betterbanners");

    // Enhanced Loom
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnhancedLoomBlockEntity>> ENHANCED_LOOM_BE =
            BLOCK_ENTITIES.register("enhanced_loom",
                    () -> BlockEntityType.Builder.of(EnhancedLoomBlockEntity::new, ModBlocks.ENHANCED_LOOM.get()).build(null));

    // Pattern Provider
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PatternProviderBlockEntity>> PATTERN_PROVIDER_BE =
            BLOCK_ENTITIES.register("pattern_provider",
                    () -> BlockEntityType.Builder.of(PatternProviderBlockEntity::new, ModBlocks.PATTERN_PROVIDER.get()).build(null));

    // Imagine Loom
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ImagineLoomBlockEntity>> IMAGINE_LOOM_BE =
            BLOCK_ENTITIES.register("imagine_loom",
                    () -> BlockEntityType.Builder.of(ImagineLoomBlockEntity::new, ModBlocks.IMAGINE_LOOM.get()).build(null));

    // Custom Loom
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CustomLoomBlockEntity>> CUSTOM_LOOM_BE =
            BLOCK_ENTITIES.register("custom_loom",
                    () -> BlockEntityType.Builder.of(CustomLoomBlockEntity::new, ModBlocks.CUSTOM_LOOM.get()).build(null));

    /**
     * Must be called with the mod event bus before registry events fire; until then, get() on any
     * holder here fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
