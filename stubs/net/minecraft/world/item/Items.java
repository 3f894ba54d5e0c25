// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items: the vanilla items the mod and its tests use, registered under their ids, with the wool, planks, logs and slabs tags.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));

    public static final Item PAINTING = register("painting", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    /**
     * Vanilla's potion, shears, elytra and glass bottle have their own item classes with their own
     * uses; these are plain items whose useOn always passes.
     */
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GLOW_INK_SAC = register("glow_ink_sac", new Item(new Item.Properties()));
    /**
     * Redstone, the redstone torch, wool, planks, logs and slabs are block items in vanilla; here
     * they are plain items with no BY_BLOCK entry, so they never place a block.
     */
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item REDSTONE_TORCH = register("redstone_torch", new Item(new Item.Properties()));
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().stacksTo(1)));
    public static final Item OAK_PLANKS = register("oak_planks", new Item(new Item.Properties()));
    public static final Item OAK_LOG = register("oak_log", new Item(new Item.Properties()));
    public static final Item OAK_SLAB = register("oak_slab", new Item(new Item.Properties()));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().stacksTo(1)));
    public static final Item WHITE_WOOL = register("white_wool", new Item(new Item.Properties()));
    public static final Item ORANGE_WOOL = register("orange_wool", new Item(new Item.Properties()));
    public static final Item MAGENTA_WOOL = register("magenta_wool", new Item(new Item.Properties()));
    public static final Item LIGHT_BLUE_WOOL = register("light_blue_wool", new Item(new Item.Properties()));
    public static final Item YELLOW_WOOL = register("yellow_wool", new Item(new Item.Properties()));
    public static final Item LIME_WOOL = register("lime_wool", new Item(new Item.Properties()));
    public static final Item PINK_WOOL = register("pink_wool", new Item(new Item.Properties()));
    public static final Item GRAY_WOOL = register("gray_wool", new Item(new Item.Properties()));
    public static final Item LIGHT_GRAY_WOOL = register("light_gray_wool", new Item(new Item.Properties()));
    public static final Item CYAN_WOOL = register("cyan_wool", new Item(new Item.Properties()));
    public static final Item PURPLE_WOOL = register("purple_wool", new Item(new Item.Properties()));
    public static final Item BLUE_WOOL = register("blue_wool", new Item(new Item.Properties()));
    public static final Item BROWN_WOOL = register("brown_wool", new Item(new Item.Properties()));
    public static final Item GREEN_WOOL = register("green_wool", new Item(new Item.Properties()));
    public static final Item RED_WOOL = register("red_wool", new Item(new Item.Properties()));
    public static final Item BLACK_WOOL = register("black_wool", new Item(new Item.Properties()));
    public static final Item WHITE_BANNER = register("white_banner", new BannerItem(Blocks.WHITE_BANNER, Blocks.WHITE_WALL_BANNER, new Item.Properties().stacksTo(16)));
    public static final Item BLUE_BANNER = register("blue_banner", new BannerItem(Blocks.BLUE_BANNER, Blocks.BLUE_WALL_BANNER, new Item.Properties().stacksTo(16)));
    public static final Item GREEN_BANNER = register("green_banner", new BannerItem(Blocks.GREEN_BANNER, Blocks.GREEN_WALL_BANNER, new Item.Properties().stacksTo(16)));
    public static final Item RED_BANNER = register("red_banner", new BannerItem(Blocks.RED_BANNER, Blocks.RED_WALL_BANNER, new Item.Properties().stacksTo(16)));

    static {
        // Vanilla fills these tags from data packs with every wool, plank, log and wooden slab;
        // here each wood tag holds only the oak item.
        BuiltInRegistries.ITEM.addToTag(ItemTags.WOOL, WHITE_WOOL, ORANGE_WOOL, MAGENTA_WOOL, LIGHT_BLUE_WOOL, YELLOW_WOOL, LIME_WOOL, PINK_WOOL, GRAY_WOOL, LIGHT_GRAY_WOOL, CYAN_WOOL, PURPLE_WOOL, BLUE_WOOL, BROWN_WOOL, GREEN_WOOL, RED_WOOL, BLACK_WOOL);
        BuiltInRegistries.ITEM.addToTag(ItemTags.PLANKS, OAK_PLANKS);
        BuiltInRegistries.ITEM.addToTag(ItemTags.LOGS, OAK_LOG);
        BuiltInRegistries.ITEM.addToTag(ItemTags.WOODEN_SLABS, OAK_SLAB);
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
