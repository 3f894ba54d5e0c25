// Stand-in for the Curios API's top.theillusivec4.curios.api.CuriosApi: a curio inventory per living entity, kept in memory.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // The result is always present here, while Curios gives an empty Optional for an entity
        // without a curios inventory.
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new Inventory()));
    }

    private static final class Inventory implements ICuriosItemHandler {
        /**
         * Each slot type holds one stack here, while Curios can hold several.
         */
        private final Map<String, ItemStack> slots = new LinkedHashMap<>();

        @Override
        public List<SlotResult> findCurios(String identifier) {
            List<SlotResult> found = new ArrayList<>();
            ItemStack stack = slots.get(identifier);
            if (stack != null && !stack.isEmpty()) found.add(new SlotResult(identifier, stack));
            return found;
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            for (Map.Entry<String, ItemStack> e : slots.entrySet()) {
                if (!e.getValue().isEmpty() && filter.test(e.getValue())) return Optional.of(new SlotResult(e.getKey(), e.getValue()));
            }
            return Optional.empty();
        }

        @Override
        public void setCurio(String identifier, ItemStack stack) { slots.put(identifier, stack); }
    }
}
