// Stand-in for Minecraft 1.21.1's net.minecraft.world.SimpleContainer: a fixed number of item slots.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        if (!stack.isEmpty() && stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // An out-of-range slot throws here; the game returns an empty stack.
        if (items[slot].isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = items[slot].split(amount);
        if (items[slot].isEmpty()) items[slot] = ItemStack.EMPTY;
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items[slot];
        items[slot] = ItemStack.EMPTY;
        return stack;
    }

    /**
     * Empty here; the game's SimpleContainer notifies its listeners.
     */
    @Override
    public void setChanged() {
    }
}
