/*
 * Connects the mod's client side to Fabric at startup. onInitializeClient registers screen
 * factories for four menu types, renderers for a painting entity, a block entity and a built-in
 * item, a model layer, extra feature layers for chosen living-entity renderers, a receiver for
 * banner canvas sync packets, a tooltip callback and several client commands. Each registration
 * hands a lambda or constructor reference to a Fabric or vanilla registry, which calls it later.
 * The only state this class keeps is the lazily built shield renderer, while the commands change
 * the shared BetterBannersConfig singleton and save it, or toggle DevMode, which also gates the
 * export commands.
 */
package com.ixririo.betterbanners.fabric;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.ixririo.betterbanners.client.BetterBannersConfig;
import com.ixririo.betterbanners.client.CustomBanner3DRenderer;
import com.ixririo.betterbanners.client.CustomBannerBlockEntityRenderer;
import com.ixririo.betterbanners.client.CustomBannerModel;
import com.ixririo.betterbanners.client.CustomPaintingRenderer;
import com.ixririo.betterbanners.client.CustomShieldRenderer;
import com.ixririo.betterbanners.client.HorseBannerLayer;
import com.ixririo.betterbanners.client.PlayerCurioBannerLayer;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.gui.CustomLoomMenu;
import com.ixririo.betterbanners.gui.CustomLoomScreen;
import com.ixririo.betterbanners.gui.EnhancedLoomMenu;
import com.ixririo.betterbanners.gui.EnhancedLoomScreen;
import com.ixririo.betterbanners.gui.ImagineLoomMenu;
import com.ixririo.betterbanners.gui.ImagineLoomScreen;
import com.ixririo.betterbanners.gui.PatternProviderMenu;
import com.ixririo.betterbanners.gui.PatternProviderScreen;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModEntities;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;
import com.ixririo.betterbanners.network.ModPayloads;
import com.ixririo.betterbanners.util.DevMode;
import com.ixririo.betterbanners.util.NexoBannerExporter;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1746;
import net.minecraft.class_1802;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3929;
import net.minecraft.class_5616;
import net.minecraft.class_746;

/**
 * Client entry point that Fabric calls once. All of its work is registering callbacks and
 * factories.
 */
public class BetterBannersClientFabric implements ClientModInitializer {

    /**
     * Shared by every render of the shield item. It stays null until the first render call, then
     * holds the one instance reused after that.
     */
    private static CustomShieldRenderer customShieldRenderer;

    @Override
    public void onInitializeClient() {
        // Each menu type gets a factory that casts the generic menu to its concrete class and
        // builds the matching screen. The cast relies on that menu type producing only that class.
        class_3929.method_17542(ModMenuTypes.ENHANCED_LOOM_MENU.get(),
                (menu, inventory, title) -> new EnhancedLoomScreen((EnhancedLoomMenu) menu, inventory, title));
        class_3929.method_17542(ModMenuTypes.PATTERN_PROVIDER_MENU.get(),
                (menu, inventory, title) -> new PatternProviderScreen((PatternProviderMenu) menu, inventory, title));
        class_3929.method_17542(ModMenuTypes.IMAGINE_LOOM_MENU.get(),
                (menu, inventory, title) -> new ImagineLoomScreen((ImagineLoomMenu) menu, inventory, title));
        class_3929.method_17542(ModMenuTypes.CUSTOM_LOOM_MENU.get(),
                (menu, inventory, title) -> new CustomLoomScreen((CustomLoomMenu) menu, inventory, title));
        // Custom painting entities are drawn by CustomPaintingRenderer, which is built from the
        // renderer context through a constructor reference.
        EntityRendererRegistry.register(ModEntities.CUSTOM_PAINTING.get(), CustomPaintingRenderer::new);
        // Binds CustomBannerBlockEntityRenderer as the renderer factory for block entity type
        // class_2591.field_11905.
        class_5616.method_32144(class_2591.field_11905, CustomBannerBlockEntityRenderer::new);
        // Registers a layer definition under CUSTOM_BANNER_LAYER so renderers can bake
        // CustomBannerModel from it. createThickBannerLayer supplies the mesh.
        EntityModelLayerRegistry.registerModelLayer(
                CustomBannerModel.CUSTOM_BANNER_LAYER,
                CustomBannerModel::createThickBannerLayer);
        // Item class_1802.field_8255, the one the tooltip code below labels Custom Shield, is
        // drawn through this built-in renderer. It forwards every argument unchanged to
        // CustomShieldRenderer.
        BuiltinItemRendererRegistry.INSTANCE.register(class_1802.field_8255, (stack, mode, matrices, vertexConsumers, light, overlay) -> {
            // Created lazily because the client's renderers are not available during init
            if (customShieldRenderer == null) {
                class_310 mc = class_310.method_1551();
                // Runs only once, because after this assignment the null check fails on every
                // later render. Both constructor arguments come from the running client instance.
                customShieldRenderer = new CustomShieldRenderer(mc.method_31975(), mc.method_31974());
            }
            customShieldRenderer.method_3166(stack, mode, matrices, vertexConsumers, light, overlay);
        });

        // Fabric calls this for each living-entity renderer it builds. The type checks decide
        // which renderers get extra layers.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            // Both checks must hold: the type must be class_1299.field_6097 and the renderer must
            // be a class_1007, which the pattern variable binds for the layer.
            if (entityType == class_1299.field_6097 && entityRenderer instanceof class_1007 playerRenderer) {
                registrationHelper.register(new PlayerCurioBannerLayer((class_3883) playerRenderer));
            }
            // Seven entity types receive HorseBannerLayer. field_6097 is not among them, so no
            // renderer gets both layers.
            if (entityType == class_1299.field_6139
                    || entityType == class_1299.field_6067
                    || entityType == class_1299.field_6057
                    || entityType == class_1299.field_6075
                    || entityType == class_1299.field_6048
                    || entityType == class_1299.field_6074
                    || entityType == class_1299.field_17714) {
                // The raw cast to class_3883 lets the generic layer take whatever renderer Fabric
                // passed, with its type argument inferred by the diamond.
                registrationHelper.register(new HorseBannerLayer<>((class_3883) entityRenderer));
            }
        });

        // Handles ClientboundSyncBannerCanvasPayload packets, which carry a block position and the
        // canvas data for it.
        ClientPlayNetworking.registerGlobalReceiver(ModPayloads.ClientboundSyncBannerCanvasPayload.TYPE,
                (payload, context) -> {
                    // execute queues the update onto the client's own executor, so the
                    // world-banner store in CustomBanner3DRenderer is changed only from that
                    // thread.
                    context.client().execute(() -> {
                        CustomBanner3DRenderer.setWorldBanner(payload.pos(), payload.canvasData());
                    });
                });
        // Adds tooltip lines in three cases chosen by item kind: class_1746 instances, the two
        // pattern items, and the shield item when it carries canvas data. Any other stack gets no
        // lines.
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (!(stack.method_7909() instanceof class_1746)) {
                // Reached only for stacks that are not class_1746. The two pattern items go to the
                // else branch and show their resolution.
                if (!stack.method_31574(ModItems.EMPTY_PATTERN.get()) && !stack.method_31574(ModItems.CUSTOM_PATTERN.get())) {
                    // A shield without a CANVAS_DATA component falls through here and gets no
                    // lines.
                    if (stack.method_31574(class_1802.field_8255) && stack.method_57826(ModDataComponents.CANVAS_DATA.get())) {
                        CanvasData data = stack.method_57824(ModDataComponents.CANVAS_DATA.get());
                        if (data != null) {
                            // Shows the tier name from resolutionTier plus the canvas size. For
                            // example, a canvas 64 wide and 32 high reads "Custom Shield: <tier
                            // name> (64x32)".
                            lines.add(class_2561.method_43470("Custom Shield: " + CanvasData.getTierName(data.resolutionTier()) + " (" + data.width() + "x" + data.height() + ")")
                                    .method_27692(class_124.field_1075));
                            // The glowing line appears only when canvas data is present, because
                            // it sits inside the null check.
                            if (data.glowing()) {
                                lines.add(class_2561.method_43470("\u2726 Glowing Canvas")
                                        .method_27692(class_124.field_1054));
                            }
                        }
                    }
                } else {
                    // A pattern with no BANNER_RESOLUTION component falls back to tier 0. The
                    // resolution line therefore always appears and shows whatever getTierName
                    // returns for 0.
                    int tier = stack.method_57825(ModDataComponents.BANNER_RESOLUTION.get(), 0);
                    String tierName = CanvasData.getTierName(tier);
                    lines.add(class_2561.method_43470("Resolution: " + tierName).method_27692(class_124.field_1065));
                }
            } else {
                // The same tier-0 fallback applies here, so every class_1746 stack shows a
                // resolution line first.
                int tier = stack.method_57825(ModDataComponents.BANNER_RESOLUTION.get(), 0);
                String tierName = CanvasData.getTierName(tier);
                lines.add(class_2561.method_43470("Resolution: " + tierName).method_27692(class_124.field_1065));
                if (stack.method_57826(ModDataComponents.BANNER_CUT.get())) {
                    BannerCut cut = stack.method_57824(ModDataComponents.BANNER_CUT.get());
                    // RECTANGLE is treated as the plain cut and hidden. Only other cuts show their
                    // display name and icon symbol.
                    if (cut != null && cut != BannerCut.RECTANGLE) {
                        lines.add(class_2561.method_43470("Cut: " + cut.getDisplayName() + " (" + cut.getIconSymbol() + ")")
                                .method_27692(class_124.field_1075));
                    }
                }

                // The mere presence of BACK_CANVAS_DATA marks the stack as a composite. Its value
                // is never read.
                if (stack.method_57826(ModDataComponents.BACK_CANVAS_DATA.get())) {
                    lines.add(class_2561.method_43470("\u2726 Multi-Layer Composite").method_27692(class_124.field_1076));
                }

                // In this branch CANVAS_DATA adds only the glowing line. The size line is printed
                // only in the shield branch.
                if (stack.method_57826(ModDataComponents.CANVAS_DATA.get())) {
                    CanvasData data = stack.method_57824(ModDataComponents.CANVAS_DATA.get());
                    if (data != null && data.glowing()) {
                        lines.add(class_2561.method_43470("\u2726 Glowing Canvas").method_27692(class_124.field_1054));
                    }
                }

                // HAS_STAND and HAS_TOPBAR default to false, so stacks without these components
                // add no line.
                if (stack.method_57825(ModDataComponents.HAS_STAND.get(), false)) {
                    lines.add(class_2561.method_43470("\u2726 Banner Stand Attached").method_27692(class_124.field_1065));
                }

                if (stack.method_57825(ModDataComponents.HAS_TOPBAR.get(), false)) {
                    lines.add(
                            class_2561.method_43470("\u2726 Banner Topbar Attached")
                                    .method_27692(class_124.field_1080)
                    );
                }
            }

        });
        // Runs whenever Fabric builds the client command tree. Every handler returns 1 as
        // Brigadier's success count.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // The tree works like this. "betterbanners" alone cycles the render mode, and
            // "betterbanners rendermode" reports it. "rendermode surface" and "rendermode 3d",
            // each with an optional "until <resolution>", set it.
            dispatcher.register((LiteralArgumentBuilder)
                    ((LiteralArgumentBuilder)
                            ClientCommandManager.literal("betterbanners")
                                    .executes(ctx -> {
                                        BetterBannersConfig config = BetterBannersConfig.getInstance();
                                        // cycleRenderMode updates the config itself. The feedback
                                        // then reads the description after the change.
                                        config.cycleRenderMode();
                                        ((FabricClientCommandSource) ctx.getSource()).sendFeedback(class_2561.method_43470("§6[BetterBanners] §fRender Mode: §b" + config.getStatusDescription()));
                                        return 1;
                                    }))
                            .then(((LiteralArgumentBuilder)
                                    ((LiteralArgumentBuilder)
                                            ClientCommandManager.literal("rendermode")
                                                    .executes(ctx -> {
                                                        // Read-only: it reports the current mode without
                                                        // changing or saving it.
                                                        BetterBannersConfig config = BetterBannersConfig.getInstance();
                                                        ((FabricClientCommandSource) ctx.getSource()).sendFeedback(class_2561.method_43470("§6[BetterBanners] §fCurrent Render Mode: §b" + config.getStatusDescription()));
                                                        return 1;
                                                    }))
                                            .then(((LiteralArgumentBuilder)
                                                    ClientCommandManager.literal("surface")
                                                            .executes(ctx -> {
                                                                BetterBannersConfig config = BetterBannersConfig.getInstance();
                                                                // Fields are set directly on the singleton and then
                                                                // save is called. Every setter in this tree uses
                                                                // this same two-step pattern.
                                                                config.modeType = BetterBannersConfig.ModeType.ALL_SURFACE;
                                                                config.save();
                                                                ((FabricClientCommandSource) ctx.getSource()).sendFeedback(class_2561.method_43470("§6[BetterBanners] §fRender Mode set to: §bSurface (All Resolutions)"));
                                                                return 1;
                                                            }))

                                                    .then(ClientCommandManager.literal("until")
                                                            .then(ClientCommandManager.argument("resolution", IntegerArgumentType.integer(144, 1080))
                                                                    .suggests((context, builder) -> class_2172.method_9253(new String[]{"144", "240", "360", "480", "720", "1080"}, builder))
                                                                    .executes(ctx -> {
                                                                        // Brigadier rejects values outside 144 to 1080
                                                                        // before this runs. The suggestions are only hints,
                                                                        // so a value such as 500 is accepted too. For
                                                                        // example, "surface until 480" stores SURFACE_UNTIL
                                                                        // with threshold 480, and the feedback says 480p and
                                                                        // below is Surface and higher is 3D.
                                                                        int res = IntegerArgumentType.getInteger(ctx, "resolution");
                                                                        BetterBannersConfig config = BetterBannersConfig.getInstance();
                                                                        config.modeType = BetterBannersConfig.ModeType.SURFACE_UNTIL;
                                                                        config.thresholdResolution = res;
                                                                        config.save();
                                                                        ((FabricClientCommandSource) ctx.getSource()).sendFeedback(class_2561.method_43470("§6[BetterBanners] §fRender Mode set to: §bSurface until " + res + "p §7(<= " + res + "p is Surface, higher is 3D)"));
                                                                        return 1;
                                                                    })))))
                                    .then(((LiteralArgumentBuilder)
                                            ClientCommandManager.literal("3d")
                                                    .executes(ctx -> {
                                                        // Sets ALL_3D for every resolution and clears
                                                        // nothing else. thresholdResolution keeps its last
                                                        // value but is not changed here.
                                                        BetterBannersConfig config = BetterBannersConfig.getInstance();
                                                        config.modeType = BetterBannersConfig.ModeType.ALL_3D;
                                                        config.save();
                                                        ((FabricClientCommandSource) ctx.getSource()).sendFeedback(class_2561.method_43470("§6[BetterBanners] §fRender Mode set to: §b3D (All Resolutions)"));
                                                        return 1;
                                                    }))

                                            .then(ClientCommandManager.literal("until")
                                                    .then(ClientCommandManager.argument("resolution", IntegerArgumentType.integer(144, 1080))
                                                            .suggests((context, builder) -> class_2172.method_9253(new String[]{"144", "240", "360", "480", "720", "1080"}, builder))
                                                            .executes(ctx -> {
                                                                // Mirrors the surface case. "3d until 720" stores
                                                                // MODE_3D_UNTIL with threshold 720, and the feedback
                                                                // says 720p and below is 3D and higher is Surface.
                                                                int res = IntegerArgumentType.getInteger(ctx, "resolution");
                                                                BetterBannersConfig config = BetterBannersConfig.getInstance();
                                                                config.modeType = BetterBannersConfig.ModeType.MODE_3D_UNTIL;
                                                                config.thresholdResolution = res;
                                                                config.save();
                                                                ((FabricClientCommandSource) ctx.getSource()).sendFeedback(class_2561.method_43470("§6[BetterBanners] §fRender Mode set to: §b3D until " + res + "p §7(<= " + res + "p is 3D, higher is Surface)"));
                                                                return 1;
                                                            }))))));
            // "devmod" and "Devmod" are registered as separate literals with identical handlers,
            // because Brigadier literals match case-sensitively.
            dispatcher.register((LiteralArgumentBuilder)
                    ClientCommandManager.literal("devmod")
                            .executes(ctx -> {
                                // toggle returns the new state, and that state picks the message
                                // to send.
                                boolean state = DevMode.toggle();
                                if (state) {
                                    ((FabricClientCommandSource) ctx.getSource()).sendFeedback(
                                            class_2561.method_43470(
                                                    "§6[BetterBanners] §aDeveloper Mode: ENABLED §7(Secret dev tools unlocked!)"
                                            ));
                                } else {
                                    ((FabricClientCommandSource) ctx.getSource()).sendFeedback(
                                            class_2561.method_43470(
                                                    "§6[BetterBanners] §cDeveloper Mode: DISABLED"
                                            ));
                                }

                                return 1;
                            }));
            // Uses the same handler as "devmod", registered under the capitalised literal.
            dispatcher.register((LiteralArgumentBuilder)
                    ClientCommandManager.literal("Devmod")
                            .executes(ctx -> {
                                boolean state = DevMode.toggle();
                                if (state) {
                                    ((FabricClientCommandSource) ctx.getSource()).sendFeedback(
                                            class_2561.method_43470(
                                                    "§6[BetterBanners] §aDeveloper Mode: ENABLED §7(Secret dev tools unlocked!)"
                                            ));
                                } else {
                                    ((FabricClientCommandSource) ctx.getSource()).sendFeedback(
                                            class_2561.method_43470(
                                                    "§6[BetterBanners] §cDeveloper Mode: DISABLED"
                                            ));
                                }

                                return 1;
                            }));
            // "Create" and "create" each hold "Nexo" and "nexo" subcommands, giving four spellings
            // that all call the same exporter. The requires check blocks the whole tree while
            // DevMode.isEnabled() is false, so "devmod" has to be run first.
            dispatcher.register((LiteralArgumentBuilder)
                    ((LiteralArgumentBuilder)
                            ((LiteralArgumentBuilder)
                                    ClientCommandManager.literal("Create")
                                            .requires(source -> DevMode.isEnabled()))
                            .then(ClientCommandManager.literal("Nexo")
                                    .executes(ctx -> {
                                        // The player comes from field_1724 on the client instance.
                                        // When it is null, the command does nothing but still
                                        // reports success.
                                        class_746 player = class_310.method_1551().field_1724;
                                        if (player != null) {
                                            NexoBannerExporter.exportHeldBanner(player);
                                        }

                                        return 1;
                                    })))
                            .then(ClientCommandManager.literal("nexo")
                                    .executes(ctx -> {
                                        class_746 player = class_310.method_1551().field_1724;
                                        if (player != null) {
                                            NexoBannerExporter.exportHeldBanner(player);
                                        }

                                        return 1;
                                    })));
            // Lowercase counterpart of the "Create" tree, with the same DevMode requirement and
            // the same two subcommands.
            dispatcher.register((LiteralArgumentBuilder)
                    ((LiteralArgumentBuilder)
                            ((LiteralArgumentBuilder)
                                    ClientCommandManager.literal("create")
                                            .requires(source -> DevMode.isEnabled()))
                            .then(ClientCommandManager.literal("Nexo")
                                    .executes(ctx -> {
                                        class_746 player = class_310.method_1551().field_1724;
                                        if (player != null) {
                                            NexoBannerExporter.exportHeldBanner(player);
                                        }

                                        return 1;
                                    })))
                            .then(ClientCommandManager.literal("nexo")
                                    .executes(ctx -> {
                                        // Uses the same null guard as the other export handlers,
                                        // so the command exports nothing when there is no player.
                                        class_746 player = class_310.method_1551().field_1724;
                                        if (player != null) {
                                            NexoBannerExporter.exportHeldBanner(player);
                                        }

                                        return 1;
                                    })));
        });
    }
}
