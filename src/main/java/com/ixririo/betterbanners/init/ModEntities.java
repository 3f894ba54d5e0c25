/*
 * Registers a single entity type for the custom painting, created through CustomPaintingEntity's
 * constructor in the MISC category with a small fixed hitbox.
 */
package com.ixririo.betterbanners.init;

import com.ixririo.betterbanners.entity.CustomPaintingEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all entity types for the mod.
 */
public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "betterbanners");

    // Custom Painting entity
    public static final DeferredHolder<EntityType<?>, EntityType<CustomPaintingEntity>> CUSTOM_PAINTING =
            ENTITY_TYPES.register("custom_painting",
                    () -> EntityType.Builder.<CustomPaintingEntity>of(CustomPaintingEntity::new, MobCategory.MISC)
                            .sized(0.5f, 0.5f)
                            .clientTrackingRange(10)
                            .updateInterval(Integer.MAX_VALUE) // Never sends periodic updates
                            .build("custom_painting"));

    /**
     * Without this call the entity type cannot resolve, and nothing can spawn it.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
