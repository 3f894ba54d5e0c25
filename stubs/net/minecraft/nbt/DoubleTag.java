// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.DoubleTag: an NBT double.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public Tag copy() {
        return this;
    }
}
