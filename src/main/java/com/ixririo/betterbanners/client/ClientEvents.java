/*
 * Extends item tooltips, clears cached banner data on logout, and registers the local
 * /betterbanners command tree. Tooltip lines are built only from data components on the hovered
 * stack: resolution tier, cut shape, back-canvas presence and the glow flag. Subcommands that
 * change the mode set fields on the single BetterBannersConfig instance and then call save(). The
 * bare command instead delegates to cycleRenderMode(), and rendermode on its own only reports the
 * status.
 */
package com.ixririo.betterbanners.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Subscribed only on the physical client, so none of these handlers run on a dedicated server.
 */
@EventBusSubscriber(modid = "betterbanners", value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        // The three branches are exclusive and checked in order. A stack the helper accepts as a
        // cloth banner or flag gets the full set of lines. Pattern items get only the resolution
        // line. A vanilla shield gets lines only when it carries CANVAS_DATA.
        if (com.ixririo.betterbanners.util.BannerItemHelper.isClothBannerOrFlag(event.getItemStack())) {
            // A stack without BANNER_RESOLUTION is treated as tier 0, so every banner or flag
            // shows a resolution line even before it is upgraded.
            int tier = event.getItemStack().getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
            String tierName = com.ixririo.betterbanners.component.CanvasData.getTierName(tier);
            event.getToolTip().add(
                    Component.literal("Resolution: " + tierName).withStyle(ChatFormatting.GOLD)
            );
            
            if (event.getItemStack().has(ModDataComponents.BANNER_CUT.get())) {
                com.ixririo.betterbanners.component.BannerCut cut = event.getItemStack().get(ModDataComponents.BANNER_CUT.get());
                // RECTANGLE is left out of the tooltip, so only other cuts add a line, formatted
                // as "Cut: <display name> (<icon symbol>)".
                if (cut != null && cut != com.ixririo.betterbanners.component.BannerCut.RECTANGLE) {
                    event.getToolTip().add(
                            Component.literal("Cut: " + cut.getDisplayName() + " (" + cut.getIconSymbol() + ")").withStyle(ChatFormatting.AQUA)
                    );
                }
            }
            
            // The presence of BACK_CANVAS_DATA alone marks the stack as multi-layer; its contents
            // are never read here.
            if (event.getItemStack().has(ModDataComponents.BACK_CANVAS_DATA.get())) {
                event.getToolTip().add(
                        Component.literal("✦ Multi-Layer Composite").withStyle(ChatFormatting.LIGHT_PURPLE)
                );
            }
            
            if (event.getItemStack().has(ModDataComponents.CANVAS_DATA.get())) {
                com.ixririo.betterbanners.component.CanvasData data = event.getItemStack().get(ModDataComponents.CANVAS_DATA.get());
                // The null check covers get returning null even after has succeeded. The glow line
                // appears only when the stored canvas has its flag set.
                if (data != null && data.glowing()) {
                    event.getToolTip().add(
                            Component.literal("✦ Glowing Canvas").withStyle(ChatFormatting.YELLOW)
                    );
                }
            }
        } else if (event.getItemStack().is(ModItems.EMPTY_PATTERN.get()) || event.getItemStack().is(ModItems.CUSTOM_PATTERN.get())) {
            int tier = event.getItemStack().getOrDefault(ModDataComponents.BANNER_RESOLUTION.get(), 0);
            String tierName = com.ixririo.betterbanners.component.CanvasData.getTierName(tier);
            event.getToolTip().add(
                    Component.literal("Resolution: " + tierName).withStyle(ChatFormatting.GOLD)
            );
        } else if (event.getItemStack().is(net.minecraft.world.item.Items.SHIELD) && event.getItemStack().has(ModDataComponents.CANVAS_DATA.get())) {
            // Shields take their tier from the canvas record's own resolutionTier rather than from
            // the BANNER_RESOLUTION component used for banners and patterns. Because this branch
            // requires CANVAS_DATA, a plain shield gets no extra lines.
            com.ixririo.betterbanners.component.CanvasData data = event.getItemStack().get(ModDataComponents.CANVAS_DATA.get());
            if (data != null) {
                String tierName = com.ixririo.betterbanners.component.CanvasData.getTierName(data.resolutionTier());
                event.getToolTip().add(
                        Component.literal("Custom Shield: " + tierName).withStyle(ChatFormatting.AQUA)
                );
                if (data.glowing()) {
                    event.getToolTip().add(
                            Component.literal("✦ Glowing Canvas").withStyle(ChatFormatting.YELLOW)
                    );
                }
            }
        }
    }

    @SubscribeEvent
    public static void onClientLoggingOut(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        // Cached banner data is keyed only by block position, so without this clear, entries from
        // the world just left would be returned for the same positions in the next world or
        // server.
        CustomBanner3DRenderer.clear();
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Registered as a client command, so it executes locally without the server. Every
        // executes returns 1, which Brigadier counts as one success.
        event.getDispatcher().register(Commands.literal("betterbanners")
                .executes(ctx -> {
                    // The bare command steps to the next render mode and echoes the new status
                    // description.
                    BetterBannersConfig config = BetterBannersConfig.getInstance();
                    config.cycleRenderMode();
                    ctx.getSource().sendSystemMessage(Component.literal("§6[BetterBanners] §fRender Mode: §b" + config.getStatusDescription()));
                    return 1;
                })
                .then(Commands.literal("rendermode")
                        .executes(ctx -> {
                            BetterBannersConfig config = BetterBannersConfig.getInstance();
                            // With no further argument, rendermode reports the current mode and
                            // changes nothing.
                            ctx.getSource().sendSystemMessage(Component.literal("§6[BetterBanners] §fCurrent Render Mode: §b" + config.getStatusDescription()));
                            return 1;
                        })
                        .then(Commands.literal("surface")
                                .executes(ctx -> {
                                    BetterBannersConfig config = BetterBannersConfig.getInstance();
                                    // Only the mode type changes here; thresholdResolution keeps
                                    // whatever value it already had.
                                    config.modeType = BetterBannersConfig.ModeType.ALL_SURFACE;
                                    config.save();
                                    ctx.getSource().sendSystemMessage(Component.literal("§6[BetterBanners] §fRender Mode set to: §bSurface (All Resolutions)"));
                                    return 1;
                                })
                                .then(Commands.literal("until")
                                        .then(Commands.argument("resolution", IntegerArgumentType.integer(144, 1080))
                                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(new String[]{"144", "240", "360", "480", "720", "1080"}, b))
                                                .executes(ctx -> {
                                                    int res = IntegerArgumentType.getInteger(ctx, "resolution");
                                                    BetterBannersConfig config = BetterBannersConfig.getInstance();
                                                    config.modeType = BetterBannersConfig.ModeType.SURFACE_UNTIL;
                                                    // Mode and threshold are both set before save(), so
                                                    // the saved config holds the pair. For example,
                                                    // "surface until 480" sets SURFACE_UNTIL with 480,
                                                    // which the reply describes as 480p and lower drawn
                                                    // as surface.
                                                    config.thresholdResolution = res;
                                                    config.save();
                                                    ctx.getSource().sendSystemMessage(Component.literal("§6[BetterBanners] §fRender Mode set to: §bSurface until " + res + "p §7(<= " + res + "p is Surface, higher is 3D)"));
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("3d")
                                .executes(ctx -> {
                                    BetterBannersConfig config = BetterBannersConfig.getInstance();
                                    config.modeType = BetterBannersConfig.ModeType.ALL_3D;
                                    config.save();
                                    ctx.getSource().sendSystemMessage(Component.literal("§6[BetterBanners] §fRender Mode set to: §b3D (All Resolutions)"));
                                    return 1;
                                })
                                .then(Commands.literal("until")
                                        .then(Commands.argument("resolution", IntegerArgumentType.integer(144, 1080))
                                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(new String[]{"144", "240", "360", "480", "720", "1080"}, b))
                                                .executes(ctx -> {
                                                    int res = IntegerArgumentType.getInteger(ctx, "resolution");
                                                    BetterBannersConfig config = BetterBannersConfig.getInstance();
                                                    // MODE_3D_UNTIL mirrors SURFACE_UNTIL: per the reply
                                                    // text, resolutions at or below the threshold are 3D
                                                    // and higher ones are surface.
                                                    config.modeType = BetterBannersConfig.ModeType.MODE_3D_UNTIL;
                                                    config.thresholdResolution = res;
                                                    config.save();
                                                    ctx.getSource().sendSystemMessage(Component.literal("§6[BetterBanners] §fRender Mode set to: §b3D until " + res + "p §7(<= " + res + "p is 3D, higher is Surface)"));
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )
        );
    }
}
