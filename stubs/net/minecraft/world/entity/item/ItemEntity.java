// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.ItemEntity: a dropped item stack.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /** The game keeps a fresh drop from being picked up at once; nothing picks up items here. */
    public void setDefaultPickUpDelay() {
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * The stack is not saved here; Minecraft saves it under Item.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
