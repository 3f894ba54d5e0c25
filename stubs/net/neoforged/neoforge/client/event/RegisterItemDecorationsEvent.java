// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent: item decorators by item, kept for the slot drawing to find.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.IItemDecorator;

public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    private static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();

    public void register(ItemLike item, IItemDecorator decorator) {
        DECORATORS.computeIfAbsent(item.asItem(), i -> new ArrayList<>()).add(decorator);
    }

    /** The decorators registered for an item, in order. */
    public static List<IItemDecorator> getDecorators(Item item) { return DECORATORS.getOrDefault(item, List.of()); }
}
