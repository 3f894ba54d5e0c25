// Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderLookup: recipes receive a Provider; nothing in the mod reads it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
