// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RegisterMenuScreensEvent: the screen factory for each menu type.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType,
                                                                            MenuScreens.ScreenConstructor<M, U> factory) {
        MenuScreens.register(menuType, factory);
    }
}
