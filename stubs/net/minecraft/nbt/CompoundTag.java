// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.CompoundTag: named NBT values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** True when the key holds a tag of that NBT type id (1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 11 int array). */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        int id = tag instanceof ByteTag ? 1 : tag instanceof IntTag ? 3 : tag instanceof LongTag ? 4 : tag instanceof DoubleTag ? 6
                : tag instanceof StringTag ? 8 : tag instanceof ListTag ? 9 : tag instanceof CompoundTag ? 10 : 11;
        // A type of 99 matches nothing here, whereas in the game it matches any numeric tag.
        return id == type;
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void putByte(String key, byte value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public byte getByte(String key) {
        // Only an exact ByteTag is read here; the game converts any numeric tag to a byte.
        return tags.get(key) instanceof ByteTag t ? t.value() : 0;
    }

    public int getInt(String key) {
        // Only an IntTag is read here, so a ByteTag or LongTag gives 0; the game converts any
        // numeric tag.
        return tags.get(key) instanceof IntTag t ? t.value() : 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag t ? t.value() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
