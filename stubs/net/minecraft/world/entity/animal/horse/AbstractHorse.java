// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.AbstractHorse: a horse-like animal (horse, donkey, mule, llama).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * Nothing is saved here; the game writes tameness, temper, owner and saddle.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
