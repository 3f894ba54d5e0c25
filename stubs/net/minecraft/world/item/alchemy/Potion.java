// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.alchemy.Potion: a kind of potion, by name; no effects.
package net.minecraft.world.item.alchemy;

public class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
