// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.ClientCommandHandler: holds the client command dispatcher that RegisterClientCommandsEvent fills.
package net.neoforged.neoforge.client;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;

public final class ClientCommandHandler {
    /**
     * One dispatcher for the whole JVM; NeoForge builds a fresh one for each server connection.
     */
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    private ClientCommandHandler() {}

    public static CommandDispatcher<CommandSourceStack> getDispatcher() { return DISPATCHER; }
}
