package com.ixririo.betterbanners.gui;

import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.util.BannerItemHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu of the Pattern Provider: slot 0 takes an empty or custom pattern, slot 1 a banner whose
 * canvas the screen can start from, and slot 2 shows the custom pattern the screen draws.
 */
public class PatternProviderMenu extends LoomMenu {
    public PatternProviderMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The block position comes from the open-menu data. A block entity that is not loaded
        // gives null, which LoomMenu accepts.
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public PatternProviderMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity) {
        // Two inputs, so the output is menu slot 2 and the player slots are 3 to 38.
        super(ModMenuTypes.PATTERN_PROVIDER_MENU.get(), containerId, blockEntity, 2);

        // Pattern input slot
        this.addSlot(new Slot(this.inputContainer, 0, 16, 26) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return isPattern(stack);
            }
        });

        // Banner slot, read by the screen as a starting canvas
        this.addSlot(new Slot(this.inputContainer, 1, 16, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return BannerItemHelper.isClothBannerOrFlag(stack);
            }
        });

        // Output slot
        this.addOutputSlot(142, 37);

        // Standard player inventory slots
        this.addPlayerSlots(playerInventory, 8, 84, 142);
    }

    private static boolean isPattern(ItemStack stack) {
        return stack.is(ModItems.EMPTY_PATTERN.get()) || stack.is(ModItems.CUSTOM_PATTERN.get());
    }

    @Override
    public void slotsChanged(Container container) {
        // Without a pattern to draw on there is nothing to hand out.
        if (this.inputContainer.getItem(0).isEmpty()) {
            // Only slot 0 matters here. Emptying the banner slot leaves the output as it is.
            this.outputContainer.setItem(0, ItemStack.EMPTY);
        }
        super.slotsChanged(container);
    }

    /**
     * Puts a custom pattern carrying the drawn pixels and name in the output. It keeps the input
     * pattern's resolution tier; with no pattern in slot 0 nothing happens.
     */
    public void updateOutputPattern(PatternData patternData) {
        ItemStack input = this.inputContainer.getItem(0);
        if (input.isEmpty()) {
            return;
        }
        // The result is always a custom pattern, whether slot 0 holds an empty pattern or a custom
        // one.
        ItemStack result = new ItemStack(ModItems.CUSTOM_PATTERN.get());
        result.set(ModDataComponents.PATTERN_DATA.get(), patternData);
        // An input without a resolution component gives tier 0.
        result.set(ModDataComponents.BANNER_RESOLUTION.get(), input.getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0));
        // A null or blank name sets no custom name, so the item shows its default name.
        if (patternData.name() != null && !patternData.name().isBlank()) {
            result.set(DataComponents.CUSTOM_NAME, Component.literal(patternData.name()));
        }
        this.outputContainer.setItem(0, result);
    }
}
