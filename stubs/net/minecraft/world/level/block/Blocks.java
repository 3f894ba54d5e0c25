// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod and its tests use, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block LOOM = register("loom", new Block(Properties.of()));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of()));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(Properties.of()));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(Properties.of()));

    public static final Block WHITE_BANNER = register("white_banner", new BannerBlock(DyeColor.WHITE, Properties.of()));
    public static final Block ORANGE_BANNER = register("orange_banner", new BannerBlock(DyeColor.ORANGE, Properties.of()));
    public static final Block MAGENTA_BANNER = register("magenta_banner", new BannerBlock(DyeColor.MAGENTA, Properties.of()));
    public static final Block LIGHT_BLUE_BANNER = register("light_blue_banner", new BannerBlock(DyeColor.LIGHT_BLUE, Properties.of()));
    public static final Block YELLOW_BANNER = register("yellow_banner", new BannerBlock(DyeColor.YELLOW, Properties.of()));
    public static final Block LIME_BANNER = register("lime_banner", new BannerBlock(DyeColor.LIME, Properties.of()));
    public static final Block PINK_BANNER = register("pink_banner", new BannerBlock(DyeColor.PINK, Properties.of()));
    public static final Block GRAY_BANNER = register("gray_banner", new BannerBlock(DyeColor.GRAY, Properties.of()));
    public static final Block LIGHT_GRAY_BANNER = register("light_gray_banner", new BannerBlock(DyeColor.LIGHT_GRAY, Properties.of()));
    public static final Block CYAN_BANNER = register("cyan_banner", new BannerBlock(DyeColor.CYAN, Properties.of()));
    public static final Block PURPLE_BANNER = register("purple_banner", new BannerBlock(DyeColor.PURPLE, Properties.of()));
    public static final Block BLUE_BANNER = register("blue_banner", new BannerBlock(DyeColor.BLUE, Properties.of()));
    public static final Block BROWN_BANNER = register("brown_banner", new BannerBlock(DyeColor.BROWN, Properties.of()));
    public static final Block GREEN_BANNER = register("green_banner", new BannerBlock(DyeColor.GREEN, Properties.of()));
    public static final Block RED_BANNER = register("red_banner", new BannerBlock(DyeColor.RED, Properties.of()));
    public static final Block BLACK_BANNER = register("black_banner", new BannerBlock(DyeColor.BLACK, Properties.of()));
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", new WallBannerBlock(DyeColor.WHITE, Properties.of()));
    public static final Block ORANGE_WALL_BANNER = register("orange_wall_banner", new WallBannerBlock(DyeColor.ORANGE, Properties.of()));
    public static final Block MAGENTA_WALL_BANNER = register("magenta_wall_banner", new WallBannerBlock(DyeColor.MAGENTA, Properties.of()));
    public static final Block LIGHT_BLUE_WALL_BANNER = register("light_blue_wall_banner", new WallBannerBlock(DyeColor.LIGHT_BLUE, Properties.of()));
    public static final Block YELLOW_WALL_BANNER = register("yellow_wall_banner", new WallBannerBlock(DyeColor.YELLOW, Properties.of()));
    public static final Block LIME_WALL_BANNER = register("lime_wall_banner", new WallBannerBlock(DyeColor.LIME, Properties.of()));
    public static final Block PINK_WALL_BANNER = register("pink_wall_banner", new WallBannerBlock(DyeColor.PINK, Properties.of()));
    public static final Block GRAY_WALL_BANNER = register("gray_wall_banner", new WallBannerBlock(DyeColor.GRAY, Properties.of()));
    public static final Block LIGHT_GRAY_WALL_BANNER = register("light_gray_wall_banner", new WallBannerBlock(DyeColor.LIGHT_GRAY, Properties.of()));
    public static final Block CYAN_WALL_BANNER = register("cyan_wall_banner", new WallBannerBlock(DyeColor.CYAN, Properties.of()));
    public static final Block PURPLE_WALL_BANNER = register("purple_wall_banner", new WallBannerBlock(DyeColor.PURPLE, Properties.of()));
    public static final Block BLUE_WALL_BANNER = register("blue_wall_banner", new WallBannerBlock(DyeColor.BLUE, Properties.of()));
    public static final Block BROWN_WALL_BANNER = register("brown_wall_banner", new WallBannerBlock(DyeColor.BROWN, Properties.of()));
    public static final Block GREEN_WALL_BANNER = register("green_wall_banner", new WallBannerBlock(DyeColor.GREEN, Properties.of()));
    public static final Block RED_WALL_BANNER = register("red_wall_banner", new WallBannerBlock(DyeColor.RED, Properties.of()));
    public static final Block BLACK_WALL_BANNER = register("black_wall_banner", new WallBannerBlock(DyeColor.BLACK, Properties.of()));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
