// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Inventory: 36 main slots (0-8 the hotbar), 4 armour, 1 offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;

    public final Player player;
    public int selected;
    private final ItemStack[] slots = new ItemStack[41];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        // Any slot's stack is returned here; Minecraft gives EMPTY when selected is outside the
        // hotbar.
        return slots[selected];
    }

    @Override
    public int getContainerSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slots[slot].isEmpty()) return ItemStack.EMPTY;
        ItemStack taken = slots[slot].split(amount);
        if (slots[slot].isEmpty()) slots[slot] = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = slots[slot];
        slots[slot] = ItemStack.EMPTY;
        return stack;
    }

    @Override
    public void setChanged() {
    }

    /** Merges into matching stacks, then fills empty main slots; what is left stays in the stack. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = slots[i];
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack.split(stack.getMaxStackSize());
            }
        }
        return stack.isEmpty();
    }

    /** Gives the stack back to the player; what doesn't fit is dropped at their feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) {
            player.spawnAtLocation(stack.copy());
            stack.setCount(0);
        }
    }

    /** A creative pick-block: selects the hotbar slot already holding the stack, else puts it in the selected slot. */
    public void setPickedItem(ItemStack stack) {
        int slot = findSlotMatchingItem(stack);
        if (slot >= 0 && slot < 9) selected = slot;
        else slots[selected] = stack;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (!slots[i].isEmpty() && ItemStack.isSameItemSameComponents(stack, slots[i])) return i;
        }
        return -1;
    }
}
