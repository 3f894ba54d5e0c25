// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: client item extensions by item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, ItemLike... items) {
        // A second registration for an item overwrites the first here, while NeoForge throws
        // instead.
        for (ItemLike item : items) ITEMS.put(item.asItem(), extensions);
    }

    static IClientItemExtensions get(Item item) { return ITEMS.getOrDefault(item, IClientItemExtensions.DEFAULT); }
}
