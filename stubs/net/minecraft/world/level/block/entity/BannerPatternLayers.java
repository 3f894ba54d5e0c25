// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BannerPatternLayers: a banner's vanilla pattern layers; none are kept here.
package net.minecraft.world.level.block.entity;

public record BannerPatternLayers() {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers();
}
