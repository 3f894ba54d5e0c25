// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtOps: codecs write NBT through their JSON form (objects as compounds, booleans as bytes, all-int arrays as int arrays).
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DynamicOps;

/**
 * This converts through JSON trees, unlike the game's NbtOps, which builds and reads tags directly
 * with no JSON step.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override
    public Tag fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            json.getAsJsonObject().entrySet().forEach(e -> tag.put(e.getKey(), fromJson(e.getValue())));
            return tag;
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            boolean ints = true;
            for (JsonElement e : array) ints &= isInt(e);
            if (ints && !array.isEmpty()) {
                int[] data = new int[array.size()];
                for (int i = 0; i < data.length; i++) data[i] = array.get(i).getAsInt();
                return new IntArrayTag(data);
            }
            ListTag list = new ListTag();
            array.forEach(e -> list.add(fromJson(e)));
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return ByteTag.valueOf((byte) (p.getAsBoolean() ? 1 : 0));
        if (p.isString()) return StringTag.valueOf(p.getAsString());
        // Any integral number that fits an int becomes an IntTag here, even one written from a
        // long field, where the game's codec would store a LongTag.
        if (isInt(p)) return IntTag.valueOf(p.getAsInt());
        if (p.getAsDouble() == Math.rint(p.getAsDouble())) return LongTag.valueOf(p.getAsLong());
        return DoubleTag.valueOf(p.getAsDouble());
    }

    private static boolean isInt(JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) return false;
        double d = e.getAsDouble();
        return d == (int) d;
    }

    @Override
    public JsonElement toJson(Tag tag) {
        if (tag instanceof CompoundTag c) {
            JsonObject object = new JsonObject();
            c.getAllKeys().forEach(k -> object.add(k, toJson(c.get(k))));
            return object;
        }
        if (tag instanceof IntArrayTag a) {
            JsonArray array = new JsonArray();
            for (int v : a.getAsIntArray()) array.add(v);
            return array;
        }
        if (tag instanceof ListTag l) {
            JsonArray array = new JsonArray();
            l.forEach(t -> array.add(toJson(t)));
            return array;
        }
        if (tag instanceof ByteTag b) return new JsonPrimitive(b.value());
        if (tag instanceof IntTag i) return new JsonPrimitive(i.value());
        if (tag instanceof LongTag l) return new JsonPrimitive(l.value());
        if (tag instanceof DoubleTag d) return new JsonPrimitive(d.value());
        return new JsonPrimitive(((StringTag) tag).value());
    }
}
