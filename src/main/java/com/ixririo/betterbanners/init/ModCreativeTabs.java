/*
 * Registers one creative mode tab whose title comes from the itemGroup.betterbanners translation
 * key and whose icon is the enhanced loom item. The displayItems callback fills the tab's contents
 * when the tab is built for display. That happens after all items are registered, so calling get()
 * on the ModItems holders there is valid. The icon is also a supplier, so its item is looked up
 * only when the icon is first needed.
 */
package com.ixririo.betterbanners.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all creative mode tabs for the mod.
 */
public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "betterbanners");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> BETTER_BANNERS_TAB =
            CREATIVE_MODE_TABS.register("betterbanners_tab",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.betterbanners"))
                            .icon(() -> new ItemStack(ModItems.ENHANCED_LOOM_ITEM.get()))
                            .displayItems((parameters, output) -> {
                                // Entries appear in the order they are accepted: the four
                                // loom-type block items first, then the three plain items.
                                output.accept(ModItems.ENHANCED_LOOM_ITEM.get());
                                output.accept(ModItems.IMAGINE_LOOM_ITEM.get());
                                output.accept(ModItems.PATTERN_PROVIDER_ITEM.get());
                                output.accept(ModItems.CUSTOM_LOOM_ITEM.get());

                                output.accept(ModItems.EMPTY_PATTERN.get());
                                output.accept(ModItems.CUSTOM_PATTERN.get());
                                output.accept(ModItems.CUSTOM_PAINTING.get());
                            })
                            .build());

    /**
     * Attaches the register to the mod event bus so the tab is created during registration.
     */
    public static void register(IEventBus modEventBus) {
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
