// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataSerializer: how a synced value is copied.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }
}
