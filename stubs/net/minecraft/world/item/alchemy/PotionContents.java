// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.alchemy.PotionContents: the potion a bottle holds (no colour or custom effects).
package net.minecraft.world.item.alchemy;

import java.util.Optional;

import net.minecraft.core.Holder;

public record PotionContents(Optional<Holder<Potion>> potion) {
    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    /** Each potion has one holder, so the same holder means the same potion. */
    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get() == other;
    }
}
