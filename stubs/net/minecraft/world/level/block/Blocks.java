// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod and its tests use, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    /**
     * A plain Block here, where the game's loom is a LoomBlock that opens the loom menu on use.
     */
    public static final Block LOOM = register("loom", new Block(Properties.of()));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of()));

    public static final Block WHITE_BANNER = register("white_banner", new BannerBlock(DyeColor.WHITE, Properties.of()));
    public static final Block BLUE_BANNER = register("blue_banner", new BannerBlock(DyeColor.BLUE, Properties.of()));
    public static final Block GREEN_BANNER = register("green_banner", new BannerBlock(DyeColor.GREEN, Properties.of()));
    public static final Block RED_BANNER = register("red_banner", new BannerBlock(DyeColor.RED, Properties.of()));
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", new WallBannerBlock(DyeColor.WHITE, Properties.of()));
    public static final Block BLUE_WALL_BANNER = register("blue_wall_banner", new WallBannerBlock(DyeColor.BLUE, Properties.of()));
    public static final Block GREEN_WALL_BANNER = register("green_wall_banner", new WallBannerBlock(DyeColor.GREEN, Properties.of()));
    public static final Block RED_WALL_BANNER = register("red_wall_banner", new WallBannerBlock(DyeColor.RED, Properties.of()));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
