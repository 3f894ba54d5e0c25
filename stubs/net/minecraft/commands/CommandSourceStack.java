// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSourceStack: who runs a command; the messages sent to it are kept.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final List<Component> messages = new ArrayList<>();

    public void sendSystemMessage(Component message) { messages.add(message); }

    /** The messages sent to this source, in order. */
    public List<Component> getMessages() { return messages; }
}
