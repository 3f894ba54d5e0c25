// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.StringTag: an NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag copy() {
        return this;
    }
}
