// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Item: an item kind with its stack size and uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** The item of each block that has one, filled as block items are made. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    /**
     * Vanilla keeps the stack size as a max-stack-size component that each stack carries and may
     * override; here it is a plain field fixed per item.
     */
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }
}
