// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredItem: a DeferredHolder for an item.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
    protected DeferredItem(ResourceLocation id) {
        super(Registries.ITEM, id);
    }

}
