// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.living.LivingDropsEvent: a dying entity's drops, which listeners may add to; cancelling drops none.
package net.neoforged.neoforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDropsEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops) {
        this.entity = entity;
        this.drops = drops;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public Collection<ItemEntity> getDrops() {
        return drops;
    }
}
