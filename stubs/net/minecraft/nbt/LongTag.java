// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongTag: an NBT long.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public Tag copy() {
        return this;
    }
}
