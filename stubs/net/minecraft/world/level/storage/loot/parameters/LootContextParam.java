// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.parameters.LootContextParam: the key of one loot parameter.
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParam<T> {
}
