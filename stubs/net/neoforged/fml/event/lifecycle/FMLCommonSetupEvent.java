// Stand-in for NeoForge 21.1's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: the mod-bus setup event fired on both sides after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {}
