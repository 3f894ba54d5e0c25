// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity: an entity with hands and armour.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** Where the item is worn or held: an elytra on the chest, anything else in the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        return stack.is(Items.ELYTRA) ? EquipmentSlot.CHEST : EquipmentSlot.MAINHAND;
    }

    /** Grown up unless a subclass says otherwise. */
    public boolean isBaby() {
        return false;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void swing(InteractionHand hand) {
    }

    /** The swing; updateSelf sends it to the swinger too (no one sees it here). */
    public void swing(InteractionHand hand, boolean updateSelf) {
    }
}
