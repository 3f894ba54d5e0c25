// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.server.ServerStartingEvent: the game-bus event fired as the server starts.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/**
 * Carries no server in this stub; NeoForge's event gives it through getServer().
 */
public class ServerStartingEvent extends Event {}
