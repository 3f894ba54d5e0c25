package com.ixririo.betterbanners;

import com.ixririo.betterbanners.init.ModBlockEntities;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModCreativeTabs;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModEntities;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.init.ModRecipes;
import com.ixririo.betterbanners.network.ModPayloads;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Until the stand-in loader exists (step 4), tests attach the mod's registers to a mod bus and
 * fire RegisterEvent for every registry, once per test run, as PLAN.md allows. Then, as the mod's
 * constructor and @EventBusSubscriber do, the payloads are registered and the game-event handlers
 * put on NeoForge.EVENT_BUS.
 */
public final class TestRegistries {
    /** A Supplementaries flag, as that mod would register it. */
    public static Item redFlag;

    private static boolean done;

    private TestRegistries() {
    }

    public static synchronized void register() {
        if (done) return;
        MixinAgent.auditAndCheck();
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModDataComponents.register(modBus);
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenuTypes.register(modBus);
        ModEntities.register(modBus);
        ModCreativeTabs.register(modBus);
        ModRecipes.register(modBus);
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.addListener(ModPayloads::register);
        modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.register(com.ixririo.betterbanners.compat.horse.HorseBannerInteractHandler.class);
        NeoForge.EVENT_BUS.register(com.ixririo.betterbanners.compat.elytra.ElytraWashHandler.class);
        NeoForge.EVENT_BUS.register(com.ixririo.betterbanners.world.BannerInteractionEvents.class);
        NeoForge.EVENT_BUS.register(com.ixririo.betterbanners.item.BannerEquipHandler.class);
        redFlag = Registry.register(BuiltInRegistries.ITEM,
                ResourceLocation.fromNamespaceAndPath("supplementaries", "flag_red"), new Item(new Item.Properties()));
        done = true;
    }
}
