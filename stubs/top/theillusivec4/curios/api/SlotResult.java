// Stand-in for the Curios API's top.theillusivec4.curios.api.SlotResult: a stack found in a curio slot.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(String identifier, ItemStack stack) {}
