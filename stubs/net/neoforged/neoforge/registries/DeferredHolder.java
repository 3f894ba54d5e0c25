// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredHolder: a registry entry that is bound when RegisterEvent fills its registry.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    void bind(Registry<R> registry) {
        // This is set only from DeferredRegister, while NeoForge's holder looks its value up
        // itself when first read.
        this.value = (T) registry.get(id);
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + id);
        return value;
    }

}
