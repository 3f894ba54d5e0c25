package com.ixririo.betterbanners;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.ModLoader;

/**
 * Boots the mod through the stand-in loader, once per test run, as the game does on the client:
 * registries, setup, payloads, the client registrations and the game-bus handlers.
 */
public final class TestRegistries {
    /** A Supplementaries flag, as that mod would register it. */
    public static Item redFlag;

    private TestRegistries() {
    }

    /**
     * Synchronized, with the flag item doubling as the booted marker, so the loader boots once
     * even when several classes call this.
     */
    public static synchronized void register() {
        if (redFlag != null) return;
        ModLoader.boot(Dist.CLIENT);
        // Registered after the boot under another namespace, so the mod's own id checks ignore it.
        redFlag = Registry.register(BuiltInRegistries.ITEM,
                ResourceLocation.fromNamespaceAndPath("supplementaries", "flag_red"), new Item(new Item.Properties()));
    }
}
