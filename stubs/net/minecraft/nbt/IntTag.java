// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.IntTag: an NBT int.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public Tag copy() {
        return this;
    }
}
