/*
 * Gives every AbstractHorse an extra synced item-stack slot for a banner, read and written through
 * the HorseBannerHolder methods. The slot is registered as synched entity data with an empty
 * default, so changes made on the server reach clients. It is saved under its own key only when
 * non-empty and read back after vanilla loading, so horses without a banner gain no extra tag.
 */
package com.ixririo.betterbanners.mixin;

import com.ixririo.betterbanners.compat.horse.HorseBannerHolder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a HORSE_BANNER DATA slot to AbstractHorse and NBT persistence.
 */
@Mixin(AbstractHorse.class)
public abstract class AbstractHorseMixin extends Animal implements HorseBannerHolder {

    /**
     * One accessor is shared by all horses, and each entity keeps its own value in entityData.
     */
    @Unique
    private static final EntityDataAccessor<ItemStack> BETTERBANNERS_HORSE_BANNER =
            SynchedEntityData.defineId(AbstractHorse.class, EntityDataSerializers.ITEM_STACK);

    protected AbstractHorseMixin(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
    }

    @Inject(method = "defineSynchedData", at = @At("RETURN"))
    private void betterbanners$defineHorseBannerData(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // The empty default means get never returns null, even for horses loaded without the key.
        builder.define(BETTERBANNERS_HORSE_BANNER, ItemStack.EMPTY);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void betterbanners$saveHorseBanner(CompoundTag compound, CallbackInfo ci) {
        ItemStack banner = this.entityData.get(BETTERBANNERS_HORSE_BANNER);
        if (!banner.isEmpty()) {
            // Saving takes the registry access because item stacks encode registry-backed
            // components.
            compound.put("BetterBannersHorseBanner", banner.save(this.registryAccess()));
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void betterbanners$readHorseBanner(CompoundTag compound, CallbackInfo ci) {
        // Tag type 10 is a compound. A missing or wrong-typed key leaves the current value, and a
        // stack that fails to parse is ignored.
        if (compound.contains("BetterBannersHorseBanner", 10)) {
            ItemStack.parse(this.registryAccess(), compound.getCompound("BetterBannersHorseBanner"))
                    .ifPresent(stack -> this.entityData.set(BETTERBANNERS_HORSE_BANNER, stack));
        }
    }

    // ── HorseBannerHolder interface ────────────────────────────────────────────

    @Override
    public ItemStack betterbanners$getHorseBanner() {
        // Returns the stored stack itself, not a copy.
        return this.entityData.get(BETTERBANNERS_HORSE_BANNER);
    }

    @Override
    public void betterbanners$setHorseBanner(ItemStack banner) {
        // Null stores an empty stack; other values are copied, so later changes to the caller's
        // stack do not alter the stored banner.
        this.entityData.set(BETTERBANNERS_HORSE_BANNER, banner != null ? banner.copy() : ItemStack.EMPTY);
    }
}
