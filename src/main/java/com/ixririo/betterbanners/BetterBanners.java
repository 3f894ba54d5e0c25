/*
 * Entry point that wires the mod into NeoForge: the constructor hands each deferred registry plus
 * the payload and setup listeners to the mod event bus, registers this instance and two handler
 * classes on the game bus, then runs a best-effort asset step that copies and resizes image files
 * on disk relative to the working directory. The nested client class, registered only on the
 * client side, binds menus to screens, replaces the banner and painting renderers, adds banner
 * layers to player and horse-like renderers, gives shields a lazily built renderer and draws
 * stored pixel art over pattern and painting item icons.
 */
package com.ixririo.betterbanners;

import com.mojang.logging.LogUtils;
import com.ixririo.betterbanners.client.CustomBannerBlockEntityRenderer;
import com.ixririo.betterbanners.client.CustomBannerModel;
import com.ixririo.betterbanners.client.CustomPaintingRenderer;
import com.ixririo.betterbanners.client.CustomShieldRenderer;
import com.ixririo.betterbanners.gui.CustomLoomScreen;
import com.ixririo.betterbanners.gui.EnhancedLoomScreen;
import com.ixririo.betterbanners.gui.ImagineLoomScreen;
import com.ixririo.betterbanners.gui.PatternProviderScreen;
import com.ixririo.betterbanners.init.ModBlockEntities;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModCreativeTabs;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModEntities;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.init.ModRecipes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(BetterBanners.MODID)
public class BetterBanners {
    public static final String MODID = "betterbanners";

    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge passes the mod event bus into this constructor. All registration comes before the
     * file work, and that file work is wrapped in a catch-all, so a failure there cannot stop the
     * registries from attaching.
     */
    public BetterBanners(IEventBus modEventBus) {
        LOGGER.info("Initializing Better Banners by Jordan Sample (Minecraft 1.21.x)");

        // Register DeferredRegisters to the mod event bus
        ModDataComponents.register(modEventBus);
        // Blocks, items, entity types, block entities and creative tabs expose their
        // DeferredRegister directly, while data components, menus and recipes go through their own
        // register helper; both forms attach to the same mod bus.
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModRecipes.register(modEventBus);
        
        // Register our network payloads
        modEventBus.addListener(com.ixririo.betterbanners.network.ModPayloads::register);

        // Common setup tasks
        modEventBus.addListener(this::commonSetup);

        // Register ourselves for server, other game, and game events we are interested in
        NeoForge.EVENT_BUS.register(this);
        // These are registered as classes, so the bus calls only their static @SubscribeEvent
        // methods; registering the instance on the line above is what makes onServerStarting fire.
        NeoForge.EVENT_BUS.register(com.ixririo.betterbanners.compat.horse.HorseBannerInteractHandler.class);
        NeoForge.EVENT_BUS.register(com.ixririo.betterbanners.compat.elytra.ElytraWashHandler.class);

        // Copy the source icon into the project resources and downscale the screenshot to 512x512
        try {
            // Paths are relative to the working directory: the parent directory is tried first and
            // the working directory second, and if neither holds the file the icon copy is
            // skipped.
            java.io.File src = new java.io.File("..\\BetterBannersIcon.jpg");
            if (!src.exists()) {
                src = new java.io.File("BetterBannersIcon.jpg");
            }
            if (src.exists()) {
                java.io.File dest = new java.io.File("src\\main\\resources\\betterbanners.png");
                // Files.copy does not create directories, so missing parent folders are made
                // first; REPLACE_EXISTING lets each start overwrite the copy left by the previous
                // one.
                if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                    dest.getParentFile().mkdirs();
                }
                java.nio.file.Files.copy(src.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                java.io.File neoforgeDest = new java.io.File("..\\neoforge\\src\\main\\resources\\betterbanners.png");
                // Unlike the first target, this one is written only if its folder already exists,
                // so a layout without that sibling directory is left untouched.
                if (neoforgeDest.getParentFile() != null && neoforgeDest.getParentFile().exists()) {
                    java.nio.file.Files.copy(src.toPath(), neoforgeDest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
            java.io.File imgSrc = new java.io.File("..\\Images\\2026-08-15_05.14.28.png");
            if (!imgSrc.exists()) {
                imgSrc = new java.io.File("Images\\2026-08-15_05.14.28.png");
            }
            if (imgSrc.exists()) {
                java.awt.image.BufferedImage orig = javax.imageio.ImageIO.read(imgSrc);
                // Resizing happens only when the image is wider or taller than 512 pixels or the
                // file is over 256 KiB (262144 bytes); for example a 400x300 file of 300000 bytes
                // is still redrawn to 512x512, stretched because aspect ratio is not kept. A null
                // from ImageIO.read, meaning no reader understood the file, skips this block.
                if (orig != null && (orig.getWidth() > 512 || orig.getHeight() > 512 || imgSrc.length() > 256 * 1024)) {
                    // TYPE_INT_RGB has no alpha channel, so any transparency in the source becomes
                    // opaque in the output.
                    java.awt.image.BufferedImage resized = new java.awt.image.BufferedImage(512, 512, java.awt.image.BufferedImage.TYPE_INT_RGB);
                    java.awt.Graphics2D g = resized.createGraphics();
                    // Bicubic interpolation plus the quality and antialias hints smooth the
                    // downscale; the sized drawImage call below does the actual scaling.
                    g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    g.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
                    g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
                    g.drawImage(orig, 0, 0, 512, 512, null);
                    g.dispose();
                    // The result overwrites the source file, so on the next start it is already
                    // 512x512 and is redrawn again only if its PNG is still over 256 KiB.
                    javax.imageio.ImageIO.write(resized, "png", imgSrc);
                    // A second copy named icon.png is written into the same folder as the source.
                    java.io.File iconFile = new java.io.File(imgSrc.getParentFile(), "icon.png");
                    javax.imageio.ImageIO.write(resized, "png", iconFile);
                }
            }
            // Copy the Imagine Loom texture into the resource and build directories
            java.io.File imagineTex = new java.io.File("..\\BlockBench\\ImagineLoom\\texture.png");
            // Same parent-then-working-directory fallback as the icon; if neither path exists, no
            // texture is copied.
            if (!imagineTex.exists()) {
                imagineTex = new java.io.File("BlockBench\\ImagineLoom\\texture.png");
            }
            if (imagineTex.exists()) {
                // Five targets: this project's source resources, the neoforge and fabric sibling
                // source resources, and the built resource folders of this project and of
                // neoforge.
                java.io.File[] destinations = new java.io.File[]{
                        new java.io.File("src\\main\\resources\\assets\\betterbanners\\textures\\block\\imagine_loom.png"),
                        new java.io.File("..\\neoforge\\src\\main\\resources\\assets\\betterbanners\\textures\\block\\imagine_loom.png"),
                        new java.io.File("..\\fabric\\src\\main\\resources\\assets\\betterbanners\\textures\\block\\imagine_loom.png"),
                        new java.io.File("build\\resources\\main\\assets\\betterbanners\\textures\\block\\imagine_loom.png"),
                        new java.io.File("..\\neoforge\\build\\resources\\main\\assets\\betterbanners\\textures\\block\\imagine_loom.png")
                };
                for (java.io.File destTex : destinations) {
                    // Each target has its own try, so one failed write does not stop the others;
                    // the error is dropped without logging.
                    try {
                        if (destTex.getParentFile() != null && !destTex.getParentFile().exists()) {
                            destTex.getParentFile().mkdirs();
                        }
                        java.nio.file.Files.copy(imagineTex.toPath(), destTex.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    } catch (Throwable ignored) {}
                }
            }
            // Copy the Custom Loom texture into the resource and build directories
            java.io.File customTex = new java.io.File("..\\BlockBench\\CustomLoom\\texture.png");
            // Same fallback for the Custom Loom texture, which then goes to the same five kinds of
            // location under the name custom_loom.png.
            if (!customTex.exists()) {
                customTex = new java.io.File("BlockBench\\CustomLoom\\texture.png");
            }
            if (customTex.exists()) {
                java.io.File[] customDests = new java.io.File[]{
                        new java.io.File("src\\main\\resources\\assets\\betterbanners\\textures\\block\\custom_loom.png"),
                        new java.io.File("..\\neoforge\\src\\main\\resources\\assets\\betterbanners\\textures\\block\\custom_loom.png"),
                        new java.io.File("..\\fabric\\src\\main\\resources\\assets\\betterbanners\\textures\\block\\custom_loom.png"),
                        new java.io.File("build\\resources\\main\\assets\\betterbanners\\textures\\block\\custom_loom.png"),
                        new java.io.File("..\\neoforge\\build\\resources\\main\\assets\\betterbanners\\textures\\block\\custom_loom.png")
                };
                for (java.io.File destTex : customDests) {
                    try {
                        if (destTex.getParentFile() != null && !destTex.getParentFile().exists()) {
                            destTex.getParentFile().mkdirs();
                        }
                        java.nio.file.Files.copy(customTex.toPath(), destTex.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    } catch (Throwable ignored) {}
                }
            }
            // Build the animated icon and compress large images
            com.ixririo.betterbanners.util.GifEncoder.buildAnimatedIcon();
            // Runs after buildAnimatedIcon, and both sit inside the outer try, so a Throwable from
            // either, or from any earlier step, abandons everything after it without logging; for
            // example a failed icon copy also skips both texture copies. The constructor still
            // returns normally.
            com.ixririo.betterbanners.util.GifEncoder.compressLargeImages();
        } catch (Throwable ignored) {}
    }

    /**
     * Runs once on the mod bus during common setup and only logs.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Better Banners: Common Setup phase executed.");
    }

    // You can use SubscribeEvent and let the Event Bus discover methods to call
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Reached through the game bus because the instance itself was registered on
        // NeoForge.EVENT_BUS in the constructor.
        LOGGER.info("Better Banners: Server starting.");
    }

    // You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
    @EventBusSubscriber(modid = MODID, value = Dist.CLIENT)
    public static class ClientModEvents {
        /**
         * The enclosing class is subscribed only for Dist.CLIENT, so none of these handlers are
         * registered on a dedicated server and its client-only screen and renderer classes stay
         * out of server code.
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            LOGGER.info("Better Banners: Client Setup phase executed.");
        }

        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            // Each menu type is paired with the screen built when that menu is opened on the
            // client; the lambdas only forward menu, player inventory and title to the screen
            // constructor.
            event.register(ModMenuTypes.ENHANCED_LOOM_MENU.get(), (menu, inventory, title) -> new EnhancedLoomScreen(menu, inventory, title));
            event.register(ModMenuTypes.IMAGINE_LOOM_MENU.get(), (menu, inventory, title) -> new ImagineLoomScreen(menu, inventory, title));
            event.register(ModMenuTypes.PATTERN_PROVIDER_MENU.get(), (menu, inventory, title) -> new PatternProviderScreen(menu, inventory, title));
            event.register(ModMenuTypes.CUSTOM_LOOM_MENU.get(), (menu, inventory, title) -> new CustomLoomScreen(menu, inventory, title));
        }
        
        @SubscribeEvent
        public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // Registers the thick banner layer under CUSTOM_BANNER_LAYER so model baking can later
            // build it by that key.
            event.registerLayerDefinition(CustomBannerModel.CUSTOM_BANNER_LAYER, CustomBannerModel::createThickBannerLayer);
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Replaces the renderer for the vanilla banner block entity type, so every placed
            // banner draws through CustomBannerBlockEntityRenderer.
            event.registerBlockEntityRenderer(BlockEntityType.BANNER, CustomBannerBlockEntityRenderer::new);
            event.registerEntityRenderer(ModEntities.CUSTOM_PAINTING.get(), CustomPaintingRenderer::new);
        }

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            // Add the Curio banner layer to every player renderer
            for (var skin : event.getSkins()) {
                // getSkins covers each player model variant; the instanceof test skips a renderer
                // that is null or not a PlayerRenderer.
                var renderer = event.getSkin(skin);
                if (renderer instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer playerRenderer) {
                    playerRenderer.addLayer(new com.ixririo.betterbanners.client.PlayerCurioBannerLayer(playerRenderer));
                }
            }
            // Register on all horse-like creatures and llamas
            net.minecraft.world.entity.EntityType<?>[] horseLikeTypes = {
                net.minecraft.world.entity.EntityType.HORSE,
                net.minecraft.world.entity.EntityType.DONKEY,
                net.minecraft.world.entity.EntityType.MULE,
                net.minecraft.world.entity.EntityType.SKELETON_HORSE,
                net.minecraft.world.entity.EntityType.ZOMBIE_HORSE,
                net.minecraft.world.entity.EntityType.LLAMA,
                net.minecraft.world.entity.EntityType.TRADER_LLAMA
            };
            for (net.minecraft.world.entity.EntityType<?> type : horseLikeTypes) {
                // The instanceof test both guards against a missing renderer and yields the
                // LivingEntityRenderer that addLayer needs; types whose renderer fails it get no
                // banner layer.
                var renderer = event.getRenderer(type);
                if (renderer instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer livingRenderer) {
                    livingRenderer.addLayer(new com.ixririo.betterbanners.client.HorseBannerLayer(livingRenderer));
                }
            }
        }

        @SubscribeEvent
        public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
            // Attaches this extension only to the vanilla shield item, so shields in inventories
            // and hands render through CustomShieldRenderer.
            event.registerItem(new IClientItemExtensions() {
                private CustomShieldRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The renderer is built on the first call, reading the block entity dispatcher
                    // and entity models from Minecraft.getInstance() at that moment; the field
                    // then returns that same instance on every later call.
                    if (renderer == null) {
                        renderer = new CustomShieldRenderer(
                                Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                                Minecraft.getInstance().getEntityModels()
                        );
                    }
                    return renderer;
                }
            }, net.minecraft.world.item.Items.SHIELD);
        }

        @SubscribeEvent
        public static void registerItemDecorators(RegisterItemDecorationsEvent event) {
            // The pattern is drawn 8x8 at a 4-pixel inset, which centres it in the 16-pixel slot
            // since 4 + 8 + 4 = 16. UV starts at 0 and both region and texture size equal the
            // pattern's width and height, so the whole pattern is scaled into that 8x8 square.
            // Returning false tells the caller the render state was not changed.
            net.neoforged.neoforge.client.IItemDecorator patternDecorator = (guiGraphics, font, stack, x, y) -> {
                if (stack.has(com.ixririo.betterbanners.init.ModDataComponents.PATTERN_DATA.get())) {
                    com.ixririo.betterbanners.component.PatternData pattern = stack.get(com.ixririo.betterbanners.init.ModDataComponents.PATTERN_DATA.get());
                    // Null pixels or a zero dimension skip drawing, which also keeps the texture
                    // size passed to blit above zero.
                    if (pattern != null && pattern.pixels() != null && pattern.width() > 0 && pattern.height() > 0) {
                        // A null texture from the manager means nothing is drawn and the plain
                        // item icon shows.
                        net.minecraft.resources.ResourceLocation tex = com.ixririo.betterbanners.client.BannerTextureManager.getPatternTexture(pattern);
                        if (tex != null) {
                            guiGraphics.blit(tex, x + 4, y + 4, 8, 8, 0, 0, pattern.width(), pattern.height(), pattern.width(), pattern.height());
                        }
                    }
                }
                return false;
            };
            // Only the custom pattern item gets this decorator; other stacks carrying PATTERN_DATA
            // are not decorated.
            event.register(com.ixririo.betterbanners.init.ModItems.CUSTOM_PATTERN.get(), patternDecorator);

            net.neoforged.neoforge.client.IItemDecorator paintingDecorator = (guiGraphics, font, stack, x, y) -> {
                if (stack.has(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get())) {
                    com.ixririo.betterbanners.component.CanvasData canvas = stack.get(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get());
                    // Same guard as the pattern decorator: null pixels or a zero width or height
                    // leave the icon undecorated.
                    if (canvas != null && canvas.pixels() != null && canvas.width() > 0 && canvas.height() > 0) {
                        net.minecraft.resources.ResourceLocation tex = com.ixririo.betterbanners.client.BannerTextureManager.getCanvasTexture(canvas);
                        if (tex != null) {
                            // Paintings get a larger 10x10 draw at a 3-pixel inset, still centred
                            // because 3 + 10 + 3 = 16, with the full canvas scaled into it.
                            guiGraphics.blit(tex, x + 3, y + 3, 10, 10, 0, 0, canvas.width(), canvas.height(), canvas.width(), canvas.height());
                        }
                    }
                }
                return false;
            };
            // Only the custom painting item gets this decorator, keyed on its CANVAS_DATA
            // component.
            event.register(com.ixririo.betterbanners.init.ModItems.CUSTOM_PAINTING.get(), paintingDecorator);
        }
    }
}
