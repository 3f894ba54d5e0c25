// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: an item's client hooks; here only its custom item renderer.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    static IClientItemExtensions of(ItemStack stack) { return RegisterClientExtensionsEvent.get(stack.getItem()); }

    /**
     * Gives null in this stub, unlike NeoForge, whose default returns the game's shared
     * block-entity item renderer.
     */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
