/*
 * Mod entry point that initializes each registry in a fixed sequence, registers network payloads,
 * then hooks four Fabric events. Entity-use and after-death events go to the horse banner handler
 * only when the entity matches class_1496. Every item use goes to the elytra wash handler. Using a
 * banner block entity that holds canvas data, with either of two items in hand, cycles its
 * redstone mode through four values and stores the result on the block.
 */
package com.ixririo.betterbanners.fabric;

public class BetterBannersFabric implements net.fabricmc.api.ModInitializer {
    public static final String MODID = "betterbanners";

    @Override
    public void onInitialize() {
        // Init registries
        com.ixririo.betterbanners.init.ModDataComponents.init();
        // Data components are initialized first; the banner callback below reads CANVAS_DATA
        // through get().
        com.ixririo.betterbanners.init.ModBlocks.init();
        com.ixririo.betterbanners.init.ModItems.init();
        com.ixririo.betterbanners.init.ModBlockEntities.init();
        com.ixririo.betterbanners.init.ModMenuTypes.init();
        com.ixririo.betterbanners.init.ModEntities.init();
        com.ixririo.betterbanners.init.ModRecipes.init();
        com.ixririo.betterbanners.init.ModCreativeTabs.init();

        // Register packets
        com.ixririo.betterbanners.network.ModPayloads.register();

        // Register Callbacks
        net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Entities of any other type fall through to the default result, leaving the event to
            // other listeners.
            if (entity instanceof net.minecraft.class_1496 horse) {
                return com.ixririo.betterbanners.compat.horse.HorseBannerInteractHandler.handleInteract(player, level, hand, horse);
            }
            return net.minecraft.class_1269.field_5811;
        });

        net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof net.minecraft.class_1496 horse) {
                com.ixririo.betterbanners.compat.horse.HorseBannerInteractHandler.handleDeath(horse);
            }
        });

        // Whatever result the elytra handler returns is passed back unchanged for every item use.
        net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.register((player, level, hand) -> {
            return com.ixririo.betterbanners.compat.elytra.ElytraWashHandler.handleRightClick(player, level, hand);
        });

        net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            net.minecraft.class_2338 pos = hitResult.method_17777();
            net.minecraft.class_2586 be = level.method_8321(pos);
            
            if (be instanceof net.minecraft.class_2573 bannerBe) {
                net.minecraft.class_1799 stack = player.method_5998(hand);
                // Only these two items trigger mode cycling; any other held stack skips to the
                // default result.
                if (stack.method_31574(net.minecraft.class_1802.field_8725) || stack.method_31574(net.minecraft.class_1802.field_8530)) {
                    // If the component map is null or lacks CANVAS_DATA, current is null and the
                    // click is not handled here.
                    com.ixririo.betterbanners.component.CanvasData current = bannerBe.method_58693() == null || !bannerBe.method_58693().method_57832(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get()) ? null : bannerBe.method_58693().method_57829(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get());
                    if (current != null) {
                        // Cycles 0→1→2→3→0, so mode 3 wraps to 0 (Ignore).
                        int nextMode = (current.redstoneMode() + 1) % 4;
                        // Copies every field unchanged except redstoneMode, which becomes
                        // nextMode.
                        com.ixririo.betterbanners.component.CanvasData updated = new com.ixririo.betterbanners.component.CanvasData(
                            current.resolutionTier(), current.width(), current.height(), current.pixels(),
                            current.glowing(), current.frameCount(), current.frameTicks(), current.isTapestry(),
                            current.isPingPong(), nextMode, current.redstoneAction(), current.rangeStart(),
                            current.rangeEnd(), current.resetTimeoutTicks()
                        );
                        // The write, sound and message run only when method_8608() is false; the
                        // returned result below is based on the same check.
                        if (!level.method_8608()) {
                            // The builder is seeded with the existing components, so only
                            // CANVAS_DATA is replaced and the rest survive.
                            bannerBe.method_58684(net.minecraft.class_9323.method_57827()
                                .method_57839(bannerBe.method_58693())
                                .method_57840(com.ixririo.betterbanners.init.ModDataComponents.CANVAS_DATA.get(), updated)
                                .method_57838());
                            bannerBe.method_5431();
                            level.method_8413(pos, bannerBe.method_11010(), bannerBe.method_11010(), 3);
                            
                            level.method_8396(null, pos, net.minecraft.class_3417.field_14962, net.minecraft.class_3419.field_15245, 1.0f, 1.2f);
                            // Labels match the mode numbers; any value outside 1 to 3, including
                            // 0, shows as Ignore. The § codes set chat colours.
                            String modeName = switch (nextMode) {
                                case 1 -> "§eOn Pulse (Step Frame)";
                                case 2 -> "§aWhile Powered (Play Loop)";
                                case 3 -> "§bWhile Unpowered (Play Loop)";
                                default -> "§7Ignore (Standard Playback)";
                            };
                            player.method_7353(net.minecraft.class_2561.method_43470("§6[BetterBanners] §fRedstone Mode: " + modeName), true);
                        }
                        // Returned on both branches of the check once canvas data exists, so the
                        // click counts as handled.
                        return net.minecraft.class_1269.method_29236(level.method_8608());
                    }
                }
            }
            return net.minecraft.class_1269.field_5811;
        });
    }
}
