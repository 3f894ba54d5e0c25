// Stand-in for the Curios API's top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: an entity's curio slots, by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    /** Every non-empty stack in the slots of this type. */
    List<SlotResult> findCurios(String identifier);

    /** The first non-empty stack, over all slot types in the order they were filled, that passes the filter. */
    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    /** Puts a stack into the slot type (the stand-in's way to equip a curio). */
    void setCurio(String identifier, ItemStack stack);
}
