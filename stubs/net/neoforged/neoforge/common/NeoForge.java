// Stands in for NeoForge's NeoForge class: holds the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game bus. Mod-bus events (IModBusEvent) are refused, as in NeoForge. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type + " is a mod bus event, not a game bus event");
                }
            })
            .build();

    private NeoForge() {}
}
