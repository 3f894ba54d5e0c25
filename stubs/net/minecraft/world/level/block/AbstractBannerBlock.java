// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.AbstractBannerBlock: a banner block of one colour.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;

public abstract class AbstractBannerBlock extends Block {
    private final DyeColor color;

    protected AbstractBannerBlock(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
    }
}
