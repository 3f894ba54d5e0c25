/*
 * Registers the four menu types used by the loom blocks and the pattern provider. Each is made
 * through IMenuTypeExtension.create, whose factory receives the window id, the player inventory
 * and an extra buffer. This lets the client-side menu be built from data the server writes when it
 * opens the screen.
 */
package com.ixririo.betterbanners.init;

import com.ixririo.betterbanners.gui.CustomLoomMenu;
import com.ixririo.betterbanners.gui.EnhancedLoomMenu;
import com.ixririo.betterbanners.gui.ImagineLoomMenu;
import com.ixririo.betterbanners.gui.PatternProviderMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all menu types for the mod.
 */
public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "betterbanners");

    /**
     * The menu constructor referenced here must accept that three-argument form. The server side
     * must write into the buffer exactly what the constructor reads.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EnhancedLoomMenu>> ENHANCED_LOOM_MENU =
            MENU_TYPES.register("enhanced_loom", () -> IMenuTypeExtension.create(EnhancedLoomMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PatternProviderMenu>> PATTERN_PROVIDER_MENU =
            MENU_TYPES.register("pattern_provider", () -> IMenuTypeExtension.create(PatternProviderMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ImagineLoomMenu>> IMAGINE_LOOM_MENU =
            MENU_TYPES.register("imagine_loom", () -> IMenuTypeExtension.create(ImagineLoomMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CustomLoomMenu>> CUSTOM_LOOM_MENU =
            MENU_TYPES.register("custom_loom", () -> IMenuTypeExtension.create(CustomLoomMenu::new));

    /**
     * Until this is called, none of the menu holders can resolve.
     */
    public static void register(IEventBus modEventBus) {
        MENU_TYPES.register(modEventBus);
    }
}
