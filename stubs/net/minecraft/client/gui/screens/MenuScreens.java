// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.MenuScreens: the screen factory for each menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.containsKey(type)) throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        SCREENS.put(type, factory);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }
}
