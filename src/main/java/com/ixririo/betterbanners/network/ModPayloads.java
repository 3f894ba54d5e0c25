/*
 * Registers the mod's five custom payloads and defines each one as a record with a namespaced type
 * id and a stream codec. The three serverbound handlers pass the received data to whichever
 * matching menu the sending player has open. The two clientbound handlers add a canvas to, or
 * remove one from, CustomBanner3DRenderer's per-position store, which the flag renderer reads
 * through getBannerData. Every handler defers its work with enqueueWork so that it runs on the
 * game thread instead of the network thread.
 */
package com.ixririo.betterbanners.network;

import com.ixririo.betterbanners.client.CustomBanner3DRenderer;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.gui.CustomLoomMenu;
import com.ixririo.betterbanners.gui.EnhancedLoomMenu;
import com.ixririo.betterbanners.gui.ImagineLoomMenu;
import com.ixririo.betterbanners.gui.PatternProviderMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network payloads for client-to-server menu edits and server-to-client banner canvas sync.
 */
public class ModPayloads {

    public static void register(RegisterPayloadHandlersEvent event) {
        // One version string covers all five payloads registered below.
        PayloadRegistrar registrar = event.registrar("1.0.0");

        // 1. Update the canvas of the open loom menu on the server
        registrar.playToServer(
                ServerboundUpdateCanvasPayload.TYPE,
                ServerboundUpdateCanvasPayload.STREAM_CODEC,
                (payload, context) -> {
                    // The checks run in order, so the first menu type the open container matches
                    // receives the canvas; if none matches, the payload has no effect.
                    context.enqueueWork(() -> {
                        if (context.player().containerMenu instanceof EnhancedLoomMenu loomMenu) {
                            loomMenu.updateOutputCanvas(payload.canvasData());
                        } else if (context.player().containerMenu instanceof ImagineLoomMenu imagineMenu) {
                            imagineMenu.updateActiveCanvas(payload.canvasData());
                        } else if (context.player().containerMenu instanceof CustomLoomMenu customMenu) {
                            customMenu.updateOutputCanvas(payload.canvasData());
                        }
                    });
                }
        );

        // 2. Update custom layered pattern creation on the server
        registrar.playToServer(
                ServerboundUpdatePatternPayload.TYPE,
                ServerboundUpdatePatternPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Pattern edits apply only while a PatternProviderMenu is open.
                        if (context.player().containerMenu instanceof PatternProviderMenu patternMenu) {
                            patternMenu.updateOutputPattern(payload.patternData());
                        }
                    });
                }
        );

        // 3. Select the banner cut shape on the server
        registrar.playToServer(
                ServerboundSelectBannerCutPayload.TYPE,
                ServerboundSelectBannerCutPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Only a CustomLoomMenu accepts a cut selection; any other open menu
                        // ignores it.
                        if (context.player().containerMenu instanceof CustomLoomMenu customMenu) {
                            customMenu.setSelectedCut(payload.bannerCut());
                        }
                    });
                }
        );

        // 4. Sync rendered Canvas configurations from server to client world players
        registrar.playToClient(
                ClientboundSyncBannerCanvasPayload.TYPE,
                ClientboundSyncBannerCanvasPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // This per-position store is the first place the flag mixin looks for a
                        // canvas.
                        CustomBanner3DRenderer.setWorldBanner(payload.pos(), payload.canvasData());
                    });
                }
        );

        // 5. Remove rendered Canvas configurations from the client world
        registrar.playToClient(
                ClientboundRemoveBannerCanvasPayload.TYPE,
                ClientboundRemoveBannerCanvasPayload.STREAM_CODEC,
                            (payload, context) -> {
                context.enqueueWork(() -> {
                    // Removal needs only the position; no canvas data travels with it.
                    CustomBanner3DRenderer.removeWorldBanner(payload.pos());
                });
            }
        );
    }

    /**
     * Carries a whole CanvasData from a loom screen; the codec only wraps CanvasData's own codec
     * in the record.
     */
    public record ServerboundUpdateCanvasPayload(CanvasData canvasData) implements CustomPacketPayload {
        /**
         * Each of the five type ids shares the betterbanners namespace and has a distinct path,
         * since handlers are registered by these types.
         */
        public static final Type<ServerboundUpdateCanvasPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("betterbanners", "update_canvas")
        );
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundUpdateCanvasPayload> STREAM_CODEC = StreamCodec.composite(
                CanvasData.STREAM_CODEC, ServerboundUpdateCanvasPayload::canvasData,
                ServerboundUpdateCanvasPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ServerboundUpdatePatternPayload(PatternData patternData) implements CustomPacketPayload {
        public static final Type<ServerboundUpdatePatternPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("betterbanners", "update_pattern")
        );
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundUpdatePatternPayload> STREAM_CODEC = StreamCodec.composite(
                PatternData.STREAM_CODEC, ServerboundUpdatePatternPayload::patternData,
                ServerboundUpdatePatternPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ServerboundSelectBannerCutPayload(BannerCut bannerCut) implements CustomPacketPayload {
        public static final Type<ServerboundSelectBannerCutPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("betterbanners", "select_banner_cut")
        );
        /**
         * cast() narrows BannerCut's codec to the registry-aware buffer type that composite
         * requires here.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundSelectBannerCutPayload> STREAM_CODEC = StreamCodec.composite(
                BannerCut.STREAM_CODEC.cast(), ServerboundSelectBannerCutPayload::bannerCut,
                ServerboundSelectBannerCutPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ClientboundSyncBannerCanvasPayload(BlockPos pos, CanvasData canvasData) implements CustomPacketPayload {
        public static final Type<ClientboundSyncBannerCanvasPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("betterbanners", "sync_banner_canvas")
        );
        /**
         * The wire order is position first, then canvas; decoding reads in the same order, so each
         * codec must stay paired with its getter as listed.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSyncBannerCanvasPayload> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, ClientboundSyncBannerCanvasPayload::pos,
                CanvasData.STREAM_CODEC, ClientboundSyncBannerCanvasPayload::canvasData,
                ClientboundSyncBannerCanvasPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Only the position is sent, since the client drops whatever canvas it holds for that block.
     */
    public record ClientboundRemoveBannerCanvasPayload(BlockPos pos) implements CustomPacketPayload {
        public static final Type<ClientboundRemoveBannerCanvasPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("betterbanners", "remove_banner_canvas")
        );
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundRemoveBannerCanvasPayload> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, ClientboundRemoveBannerCanvasPayload::pos,
                ClientboundRemoveBannerCanvasPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
