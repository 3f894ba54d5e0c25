/*
 * Drives the client listeners through the game bus and the client command dispatcher, as the game
 * reaches them, and checks what they produce. The tooltip checks post ItemTooltipEvent on stacks
 * carrying the mod's data components. The command checks run the betterbanners command and confirm
 * the mode two ways: through BetterBannersConfig.load, which reads the saved file, and through
 * is3D on canvases of known tier. The logout check fills the client banner cache with a sync
 * payload and then posts LoggingOut. Each test gets its own new temporary game directory, so the
 * config file starts absent.
 */
package com.ixririo.betterbanners.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.client.BetterBannersConfig.ModeType;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.network.ModPayloads;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** K1 tooltips, K2 render-mode commands and W7 logout, posted on the game bus as the game does. */
class ClientEventsTest {
    @TempDir
    Path gameDir;

    /**
     * Boots the mod so the listeners, data components and command exist before any test runs.
     */
    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    @BeforeEach
    void game() {
        // The temporary directory is new for each test, and the config file path is resolved under
        // gameDirectory, so it is reassigned before every test.
        Minecraft.getInstance().gameDirectory = gameDir.toFile();
    }

    /** The lines the game shows for the stack: its name, then what listeners add. */
    private static List<String> tooltip(ItemStack stack) {
        // The event is posted with a null player, so the listeners must work without one.
        // subList(1, …) drops the seeded line before the rest are turned into plain strings.
        List<Component> lines = new ArrayList<>(List.of(Component.literal("name")));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, null, lines));
        return lines.subList(1, lines.size()).stream().map(Component::getString).toList();
    }

    @Test
    void tooltipsShowResolutionCutBackCanvasAndGlowOfBannersPatternsAndShields() {
        ItemStack banner = new ItemStack(Items.RED_BANNER);
        // Tier 3 shows as 480p with an 80x160 canvas. The cases below show tier 0 as 20x40, tier 1
        // as 40x80 and tier 4 as 160x320, so the height is always twice the width.
        banner.set(ModDataComponents.BANNER_RESOLUTION.get(), 3);
        banner.set(ModDataComponents.BANNER_CUT.get(), BannerCut.CHEVRON);
        banner.set(ModDataComponents.BACK_CANVAS_DATA.get(), CanvasData.createEmpty(3));
        // The back canvas brings the Multi-Layer Composite line and this front canvas the Glowing
        // Canvas line. The four expected lines are compared in a fixed order.
        banner.set(ModDataComponents.CANVAS_DATA.get(), new CanvasData(3, 80, 160, new int[80 * 160], true, 1));
        assertEquals(List.of("Resolution: 480p (80x160)", "Cut: Pointed Chevron (\u25bc)",
                "\u2726 Multi-Layer Composite", "\u2726 Glowing Canvas"), tooltip(banner));
        // Posting with an empty list makes the resolution line the first element, so its
        // formatting can be read directly: gold and nothing else.
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(banner, null, lines));
        assertEquals(List.of(ChatFormatting.GOLD), ((MutableComponent) lines.get(0)).getFormats());

        // A plain flag: tier 0 and no line for the default rectangle cut.
        ItemStack flag = new ItemStack(TestRegistries.redFlag);
        // RECTANGLE adds no Cut line. With no resolution component, the flag reports tier 0.
        flag.set(ModDataComponents.BANNER_CUT.get(), BannerCut.RECTANGLE);
        assertEquals(List.of("Resolution: 144p (20x40)"), tooltip(flag));

        ItemStack pattern = new ItemStack(ModItems.CUSTOM_PATTERN.get());
        pattern.set(ModDataComponents.BANNER_RESOLUTION.get(), 4);
        assertEquals(List.of("Resolution: 720p HD (160x320)"), tooltip(pattern));

        // A shield takes its tier from the canvas itself.
        ItemStack shield = new ItemStack(Items.SHIELD);
        // Without a canvas, a shield gets no lines at all. With a tier-1 canvas, its line is
        // labelled Custom Shield instead of Resolution.
        assertEquals(List.of(), tooltip(shield));
        shield.set(ModDataComponents.CANVAS_DATA.get(), new CanvasData(1, 40, 80, new int[40 * 80], true, 1));
        assertEquals(List.of("Custom Shield: 240p (40x80)", "\u2726 Glowing Canvas"), tooltip(shield));

        // Items the mod does not handle get no lines.
        assertEquals(List.of(), tooltip(new ItemStack(Items.PAPER)));
    }

    @Test
    void renderModeCommandsSetTheModeSaveItAndIs3DFollows() throws Exception {
        // The client's dispatcher, which the loader filled through RegisterClientCommandsEvent.
        CommandDispatcher<CommandSourceStack> dispatcher = ClientCommandHandler.getDispatcher();
        // The source records every message the commands send, and these are read back by index
        // below.
        CommandSourceStack source = new CommandSourceStack();
        Path file = gameDir.resolve("config/betterbanners-client.json");
        CanvasData p480 = CanvasData.createEmpty(3);
        CanvasData p720 = CanvasData.createEmpty(4);
        CanvasData p1080 = CanvasData.createEmpty(5);

        // execute returns 1, and the mode is saved at once as ALL_3D. Under that mode even a 1080p
        // (tier 5) canvas is 3D.
        assertEquals(1, dispatcher.execute("/betterbanners rendermode 3d", source));
        assertTrue(Files.readString(file).contains("\"ALL_3D\""));
        assertTrue(BetterBannersConfig.getInstance().is3D(p1080));

        // The bare command cycles: all 3D to all surface, then back to 3D until 480p.
        dispatcher.execute("/betterbanners", source);
        // load re-reads the file, so this checks what was saved, not just the in-memory instance.
        assertEquals(ModeType.ALL_SURFACE, BetterBannersConfig.load().modeType);
        assertFalse(BetterBannersConfig.getInstance().is3D(p480));
        // The second cycle goes from all surface to 3D until 480p. The query's reply is then the
        // fourth recorded message.
        dispatcher.execute("/betterbanners", source);
        dispatcher.execute("/betterbanners rendermode", source);
        assertEquals("\u00a76[BetterBanners] \u00a7fCurrent Render Mode: \u00a7b3D until 480p (<= 480p is 3D, higher is Surface)",
                source.getMessages().get(3).getString());

        // A plain surface argument sets ALL_SURFACE.
        dispatcher.execute("/betterbanners rendermode surface", source);
        assertEquals(ModeType.ALL_SURFACE, BetterBannersConfig.load().modeType);

        // Surface until 480: thresholds are inclusive, so a 480p canvas draws as surface and a
        // 720p one as 3D.
        dispatcher.execute("/betterbanners rendermode surface until 480", source);
        BetterBannersConfig saved = BetterBannersConfig.load();
        assertEquals(ModeType.SURFACE_UNTIL, saved.modeType);
        assertEquals(480, saved.thresholdResolution);
        assertFalse(BetterBannersConfig.getInstance().is3D(p480));
        assertTrue(BetterBannersConfig.getInstance().is3D(p720));

        // 3D until 720 is the mirror case: 720p is 3D and 1080p is surface. The confirmation is
        // the newest message.
        dispatcher.execute("/betterbanners rendermode 3d until 720", source);
        saved = BetterBannersConfig.load();
        assertEquals(ModeType.MODE_3D_UNTIL, saved.modeType);
        assertEquals(720, saved.thresholdResolution);
        assertTrue(saved.is3D(p720));
        assertFalse(saved.is3D(p1080));
        assertEquals("\u00a76[BetterBanners] \u00a7fRender Mode set to: \u00a7b3D until 720p \u00a77(<= 720p is 3D, higher is Surface)",
                source.getMessages().get(source.getMessages().size() - 1).getString());

        // Out of range (144..1080): refused, nothing changes.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("/betterbanners rendermode surface until 50", source));
        // The refused threshold of 50 leaves the saved mode at the previous MODE_3D_UNTIL.
        assertEquals(ModeType.MODE_3D_UNTIL, BetterBannersConfig.load().modeType);
        // Suggestions for the threshold start at 144 and 240, the low end of the allowed
        // resolutions.
        assertEquals(List.of("144", "240"),
                dispatcher.getCompletionSuggestions("/betterbanners rendermode 3d until ", source).get().getList().subList(0, 2));
    }

    @Test
    void configRules() throws Exception {
        // Built directly rather than taken from getInstance, so these field changes do not alter
        // the instance the commands use.
        BetterBannersConfig config = new BetterBannersConfig();
        // Thresholds are inclusive; a missing canvas counts as 144p.
        config.modeType = ModeType.MODE_3D_UNTIL;
        config.thresholdResolution = 480;
        assertTrue(config.is3D(CanvasData.createEmpty(3)));
        // A null canvas counts as 144p, which is below the 480 threshold. It is therefore 3D here
        // and surface under SURFACE_UNTIL.
        assertTrue(config.is3D(null));
        config.modeType = ModeType.SURFACE_UNTIL;
        assertFalse(config.is3D(CanvasData.createEmpty(3)));
        assertFalse(config.is3D(null));

        // Cycling out of an until-mode other than 3D-until goes back to 3D until 480p.
        config.thresholdResolution = 720;
        // From SURFACE_UNTIL at 720, the cycle lands on MODE_3D_UNTIL and resets the threshold to
        // 480.
        config.cycleRenderMode();
        assertEquals(ModeType.MODE_3D_UNTIL, config.modeType);
        assertEquals(480, config.thresholdResolution);

        // An unreadable file gives the defaults, which are written over it.
        Path file = Files.createDirectories(gameDir.resolve("config")).resolve("betterbanners-client.json");
        // Malformed JSON makes load fall back to the defaults and write them over the file.
        Files.writeString(file, "{ not json");
        BetterBannersConfig loaded = BetterBannersConfig.load();
        assertEquals(ModeType.MODE_3D_UNTIL, loaded.modeType);
        assertEquals(480, loaded.thresholdResolution);
        assertTrue(Files.readString(file).contains("\"thresholdResolution\": 480"));
    }

    @Test
    void loggingOutClearsTheClientBannerCache() {
        // Pointing PacketDistributor.connectedPlayer at this player makes the chunk-tracking send
        // reach the client side, which stores the canvas under its position.
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        PacketDistributor.connectedPlayer = player;
        try {
            BlockPos pos = new BlockPos(9, 70, 9);
            PacketDistributor.sendToPlayersTrackingChunk(player.serverLevel(), new ChunkPos(pos),
                    new ModPayloads.ClientboundSyncBannerCanvasPayload(pos, CanvasData.createEmpty(0)));
            assertNotNull(CustomBanner3DRenderer.getBannerData(pos));

            // Posting LoggingOut must drop the cached canvas for that position.
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            assertNull(CustomBanner3DRenderer.getBannerData(pos));
        } finally {
            // Reset in finally so that a failed assertion does not leave the static player set for
            // later tests.
            PacketDistributor.connectedPlayer = null;
        }
    }
}
