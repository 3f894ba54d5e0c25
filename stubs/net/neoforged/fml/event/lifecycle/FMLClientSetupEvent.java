// Stand-in for NeoForge 21.1's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: the mod-bus setup event fired on the client after common setup.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {}
