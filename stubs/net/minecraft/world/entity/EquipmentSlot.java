// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EquipmentSlot: hands and armour slots (armour index 0 feet to 3 head).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(0), OFFHAND(1), FEET(0), LEGS(1), CHEST(2), HEAD(3), BODY(0);

    private final int index;

    EquipmentSlot(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isArmor() {
        return this == FEET || this == LEGS || this == CHEST || this == HEAD;
    }
}
