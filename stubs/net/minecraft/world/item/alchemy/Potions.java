// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.alchemy.Potions: the potions the mod and its tests name, one holder each.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public final class Potions {
    /**
     * A direct holder here; Minecraft's is a registered reference with a key.
     */
    public static final Holder<Potion> WATER = Holder.direct(new Potion("water"));
}
