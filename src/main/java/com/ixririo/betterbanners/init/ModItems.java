/*
 * Declares the mod's seven items: two plain pattern items, a block item for each of the four
 * blocks in ModBlocks, and the custom painting item. Each block item reuses its block's registry
 * name, so a block and its item share one id.
 */
package com.ixririo.betterbanners.init;

import com.ixririo.betterbanners.item.CustomPaintingItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all items for the mod.
 */
public class ModItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("betterbanners");

    // Empty Pattern
    public static final DeferredItem<Item> EMPTY_PATTERN = ITEMS.register("empty_pattern",
            () -> new Item(new Item.Properties()));

    // Custom Pattern
    public static final DeferredItem<Item> CUSTOM_PATTERN = ITEMS.register("custom_pattern",
            () -> new Item(new Item.Properties().stacksTo(1)));

    // Block items
    public static final DeferredItem<BlockItem> ENHANCED_LOOM_ITEM = ITEMS.register("enhanced_loom",
            () -> new BlockItem(ModBlocks.ENHANCED_LOOM.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> PATTERN_PROVIDER_ITEM = ITEMS.register("pattern_provider",
            () -> new BlockItem(ModBlocks.PATTERN_PROVIDER.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> IMAGINE_LOOM_ITEM = ITEMS.register("imagine_loom",
            () -> new BlockItem(ModBlocks.IMAGINE_LOOM.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> CUSTOM_LOOM_ITEM = ITEMS.register("custom_loom",
            () -> new BlockItem(ModBlocks.CUSTOM_LOOM.get(), new Item.Properties()));

    // Custom Painting
    public static final DeferredItem<Item> CUSTOM_PAINTING = ITEMS.register("custom_painting",
            () -> new CustomPaintingItem(new Item.Properties().stacksTo(16)));

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
