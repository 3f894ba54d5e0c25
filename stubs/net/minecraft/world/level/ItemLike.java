// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ItemLike: anything that stands for an item (an item, or a block through its item).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
