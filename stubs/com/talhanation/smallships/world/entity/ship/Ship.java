// Stand-in for Small Ships' com.talhanation.smallships.world.entity.ship.Ship: a ship entity, here only its synced BANNER stack, the one the compat mixin reads.
package com.talhanation.smallships.world.entity.ship;

import com.talhanation.smallships.world.entity.ship.abilities.Bannerable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Holds only the synced banner stack, defined as empty; nothing is read from or written to save
 * data, unlike the mod's ship, which keeps its state in save data.
 */
public class Ship extends Entity implements Bannerable {
    public static final EntityDataAccessor<ItemStack> BANNER = SynchedEntityData.defineId(Ship.class, EntityDataSerializers.ITEM_STACK);

    public Ship(EntityType<? extends Ship> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BANNER, ItemStack.EMPTY);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
