// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ByteTag: an NBT byte.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public Tag copy() {
        return this;
    }
}
