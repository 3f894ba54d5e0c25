// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemStack: an item, a count and a component map; copies are deep, equality is by value.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    /**
     * Holds only the components set on this stack; vanilla also reads the item's default
     * components, so has and get here miss values a real stack would report.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, getItem());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        // An empty vanilla stack reports 1, and a vanilla stack reads its own max-stack-size
        // component, so it can differ from its item; here empty gives 64.
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (value == null) return (T) components.remove(type);
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentMap getComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        components.forEach((type, value) -> builder.set((DataComponentType) type, value));
        return builder.build();
    }

    public void applyComponents(DataComponentMap map) {
        for (DataComponentType<?> type : map.keySet()) components.put(type, map.get(type));
    }

    /** The stack as NBT: its item id, count and saved components. */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Vanilla throws when asked to save an empty stack and writes only components that differ
        // from the item's; this stub saves air with count 0 and every component.
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        tag.put("components", DataComponentMap.CODEC.encodeStart(NbtOps.INSTANCE, getComponents()).getOrThrow());
        return tag;
    }

    /** Reads what save wrote; empty when the item is unknown. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(compound.getString("id")));
        if (item == null) return Optional.empty();
        ItemStack stack = new ItemStack(item, compound.getInt("count"));
        DataComponentMap.CODEC.parse(NbtOps.INSTANCE, compound.getCompound("components")).result().ifPresent(stack::applyComponents);
        return Optional.of(stack);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.item == b.item && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + BuiltInRegistries.ITEM.getKey(item) + components.values();
    }
}
