// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.AbstractContainerMenu: a menu's slots, the carried stack, clicks and shift-clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public void slotsChanged(Container container) {
    }

    /** Sends changed slots to the client; the stand-in's client reads the same stacks, so nothing is sent. */
    public void broadcastChanges() {
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void removed(Player player) {
        // Any player gets the stack back here; the game does this only server-side, dropping it
        // for a dead or disconnected player.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            // Always placed back here; the game drops the stacks for a dead or disconnected
            // player.
            player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(i));
        }
    }

    /** A left (button 0) or right (1) click, or a shift-click, on a slot, as the game handles it. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            // Unlike the game, a slot the player may not take from is still shift-clicked.
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        // Other click types fall through to pick-up or place here; the game handles swaps, throws
        // and clones apart.
        ItemStack here = slot.getItem();
        if (here.isEmpty()) {
            if (!carried.isEmpty()) {
                int count = button == 0 ? carried.getCount() : 1;
                carried = slot.safeInsert(carried, count);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                carried = slot.safeTake(count, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(here, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = here;
                    slot.setByPlayer(carried);
                    carried = old;
                }
            } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                ItemStack taken = slot.safeTake(here.getCount(), player);
                if (carried.getCount() + taken.getCount() <= carried.getMaxStackSize()) carried.grow(taken.getCount());
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    /** Moves the stack into slots [start, end): first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack here = slot.getItem();
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int room = slot.getMaxStackSize(here) - here.getCount();
                    int count = Math.min(room, stack.getCount());
                    if (count > 0) {
                        stack.shrink(count);
                        here.grow(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && here.isEmpty() && slot.mayPlace(stack)) {
                    // Empty slots are filled until the stack runs out here; the game fills only
                    // the first empty slot it finds.
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
