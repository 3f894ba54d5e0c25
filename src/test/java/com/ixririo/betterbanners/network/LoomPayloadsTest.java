/*
 * Exercises the server side of each loom: a loom block is placed and used, so the player's open
 * menu is that loom's menu. Payloads are then sent through PacketDistributor, whose
 * connectedPlayer field setup points at the test player and teardown clears. Each test checks what
 * the open menu's output holds, takes it with a pickup click, and checks what the input slots have
 * left. The last two tests show payloads are dropped when no matching menu is open, and that
 * clientbound payloads update the renderer's canvas cache.
 */
package com.ixririo.betterbanners.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.client.CustomBanner3DRenderer;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.gui.CustomLoomMenu;
import com.ixririo.betterbanners.gui.EnhancedLoomMenu;
import com.ixririo.betterbanners.gui.ImagineLoomMenu;
import com.ixririo.betterbanners.gui.PatternProviderMenu;
import com.ixririo.betterbanners.init.ModBlocks;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModItems;
import com.ixririo.betterbanners.init.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** L1-L4 on the server: each loom's screen sends its payload, and the open menu's output follows. */
class LoomPayloadsTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private ServerPlayer player;

    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    @BeforeEach
    void connect() {
        player = new ServerPlayer(new ServerLevel());
        // The player stands a block from the loom, within reach, so the menu check in open()
        // passes.
        player.setPos(0.5, 65, 1.5);
        // Routes packets to and from this player for the current test.
        PacketDistributor.connectedPlayer = player;
    }

    @AfterEach
    void disconnect() {
        // Cleared so no later test sends to this player.
        PacketDistributor.connectedPlayer = null;
    }

    /** Right-clicks the placed loom; the client menu, built from the position the block wrote, is valid. */
    private <M extends AbstractContainerMenu> M open(Block loom, MenuType<M> type, Class<M> menuClass) {
        ServerLevel level = player.serverLevel();
        // Flag 3 places the block with block updates and clients notified.
        level.setBlock(POS, loom.defaultBlockState(), 3);
        // Uses the block with an empty hand, hitting its top face.
        level.getBlockState(POS).useWithoutItem(level, player, new BlockHitResult(new Vec3(0.5, 65, 0.5), Direction.UP, POS, false));
        // Builds the client-side menu from the data the block wrote and checks it stays valid for
        // the player.
        assertTrue(type.create(0, player.getInventory(), player.lastMenuData).stillValid(player));
        // The server menu is the player's containerMenu; it is checked to be the expected class
        // and returned.
        return assertInstanceOf(menuClass, player.containerMenu);
    }

    private ItemStack takeOutput(AbstractContainerMenu menu, int slot) {
        // A pickup click on the output moves it to the cursor; clearing the carried stack
        // afterwards keeps the next take from mixing stacks.
        menu.clicked(slot, 0, ClickType.PICKUP, player);
        ItemStack taken = menu.getCarried();
        menu.setCarried(ItemStack.EMPTY);
        return taken;
    }

    @Test
    void enhancedLoomCanvasPayloadPaintsTheOutputAndAPaintingBecomesACustomPainting() {
        EnhancedLoomMenu menu = open(ModBlocks.ENHANCED_LOOM.get(), ModMenuTypes.ENHANCED_LOOM_MENU.get(), EnhancedLoomMenu.class);
        // Slot 0 refuses paper and the output slot refuses banners.
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.PAPER)));
        assertFalse(menu.getSlot(2).mayPlace(new ItemStack(Items.RED_BANNER)));
        menu.getSlot(0).set(new ItemStack(Items.PAINTING, 2));

        CanvasData canvas = CanvasData.createEmptyWithColor(104, 0xFF112233);
        PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdateCanvasPayload(canvas));
        ItemStack taken = takeOutput(menu, 2);
        assertTrue(taken.is(ModItems.CUSTOM_PAINTING.get()));
        assertEquals(canvas, taken.get(ModDataComponents.CANVAS_DATA.get()));
        // Taking one output uses one of the two paintings.
        assertEquals(1, menu.getSlot(0).getItem().getCount());
    }

    @Test
    void patternProviderPatternPayloadMakesACustomPattern() {
        PatternProviderMenu menu = open(ModBlocks.PATTERN_PROVIDER.get(), ModMenuTypes.PATTERN_PROVIDER_MENU.get(), PatternProviderMenu.class);
        // Slot 1 refuses a painting.
        assertFalse(menu.getSlot(1).mayPlace(new ItemStack(Items.PAINTING)));
        ItemStack empty = new ItemStack(ModItems.EMPTY_PATTERN.get(), 2);
        // The empty pattern carries resolution tier 2, which the taken custom pattern keeps.
        empty.set(ModDataComponents.BANNER_RESOLUTION.get(), 2);
        menu.getSlot(0).set(empty);

        PatternData pattern = new PatternData("Star", 60, 120, new int[60 * 120]);
        PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdatePatternPayload(pattern));
        ItemStack taken = takeOutput(menu, 2);
        assertTrue(taken.is(ModItems.CUSTOM_PATTERN.get()));
        // PatternData keeps its pixels in an array and has no value equality, so compare its parts.
        PatternData arrived = taken.get(ModDataComponents.PATTERN_DATA.get());
        assertEquals("Star", arrived.name());
        assertEquals(120, arrived.height());
        assertArrayEquals(pattern.pixels(), arrived.pixels());
        // The pattern's name also becomes the item's custom name.
        assertEquals("Star", taken.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(2, (int) taken.get(ModDataComponents.BANNER_RESOLUTION.get()));
        // Only one of the two empty patterns is used.
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        // Closing the menu gives the rest of the input back.
        player.closeContainer();
        // The remaining empty pattern lands in inventory slot 0.
        assertEquals(1, player.getInventory().getItem(0).getCount());
    }

    @Test
    void imagineLoomCanvasPayloadPutsTheImageOnTheBanner() {
        ImagineLoomMenu menu = open(ModBlocks.IMAGINE_LOOM.get(), ModMenuTypes.IMAGINE_LOOM_MENU.get(), ImagineLoomMenu.class);
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.PAPER)));
        // A flag with no canvas starts from a blank one at the flag's own, landscape size.
        menu.getSlot(0).set(new ItemStack(TestRegistries.redFlag));
        assertEquals(40, menu.getActiveCanvas().width());
        assertEquals(20, menu.getActiveCanvas().height());

        CanvasData image = CanvasData.createEmptyWithColor(2, 0xFF00FF00);
        PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdateCanvasPayload(image));
        ItemStack taken = takeOutput(menu, 1);
        assertTrue(taken.is(TestRegistries.redFlag));
        assertEquals(image, taken.get(ModDataComponents.CANVAS_DATA.get()));
        // The output takes its resolution tier, 2, from the image's tier.
        assertEquals(2, (int) taken.get(ModDataComponents.BANNER_RESOLUTION.get()));
        // The flag in slot 0 is used up by the take.
        assertTrue(menu.getSlot(0).getItem().isEmpty());
    }

    @Test
    void customLoomCutAndCanvasPayloadsBothReachTheOutput() {
        CustomLoomMenu menu = open(ModBlocks.CUSTOM_LOOM.get(), ModMenuTypes.CUSTOM_LOOM_MENU.get(), CustomLoomMenu.class);
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.PAINTING)));
        // A banner that is already cut comes in with its cut chosen.
        ItemStack banner = new ItemStack(Items.RED_BANNER);
        banner.set(ModDataComponents.BANNER_CUT.get(), BannerCut.PENNANT);
        menu.getSlot(0).set(banner);
        assertEquals(BannerCut.PENNANT, menu.getSelectedCut());

        // The cut and the canvas reach the output in either order.
        CanvasData canvas = CanvasData.createEmptyWithColor(1, 0xFF0000FF);
        // The canvas is sent before the cut, and both end up on the output.
        PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdateCanvasPayload(canvas));
        PacketDistributor.sendToServer(new ModPayloads.ServerboundSelectBannerCutPayload(BannerCut.CHEVRON));
        ItemStack taken = takeOutput(menu, 1);
        assertEquals(BannerCut.CHEVRON, taken.get(ModDataComponents.BANNER_CUT.get()));
        assertEquals(canvas, taken.get(ModDataComponents.CANVAS_DATA.get()));
        // The output's resolution tier matches the canvas's tier, 1.
        assertEquals(1, (int) taken.get(ModDataComponents.BANNER_RESOLUTION.get()));
        // The front banner slot is emptied once the output is taken.
        assertTrue(menu.getFrontBanner().isEmpty());
    }

    @Test
    void payloadsForAMenuThatIsNotOpenAreDropped() {
        PatternProviderMenu menu = open(ModBlocks.PATTERN_PROVIDER.get(), ModMenuTypes.PATTERN_PROVIDER_MENU.get(), PatternProviderMenu.class);
        // Canvas and cut payloads do not change the pattern provider's output even with a banner
        // in slot 1.
        menu.getSlot(1).set(new ItemStack(Items.RED_BANNER));
        PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdateCanvasPayload(CanvasData.createEmptyWithColor(1, 0xFF0000FF)));
        PacketDistributor.sendToServer(new ModPayloads.ServerboundSelectBannerCutPayload(BannerCut.PENNANT));
        assertTrue(menu.getSlot(2).getItem().isEmpty());

        player.closeContainer();
        // After closing, a pattern payload finds no loom menu open, so the player stays on the
        // inventory menu.
        PacketDistributor.sendToServer(new ModPayloads.ServerboundUpdatePatternPayload(new PatternData("Lost", 1, 1, new int[1])));
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void syncAndRemovePayloadsChangeTheClientCache() {
        BlockPos pos = new BlockPos(5, 70, -3);
        CanvasData canvas = CanvasData.createEmptyWithColor(0, 0xFFABCDEF);
        // The tracking-chunk send reaches the connected player, and the sync payload stores the
        // canvas under its block position in the renderer's cache.
        PacketDistributor.sendToPlayersTrackingChunk(player.serverLevel(), new ChunkPos(pos),
                new ModPayloads.ClientboundSyncBannerCanvasPayload(pos, canvas));
        assertEquals(canvas, CustomBanner3DRenderer.getBannerData(pos));

        PacketDistributor.sendToPlayersTrackingChunk(player.serverLevel(), new ChunkPos(pos),
                new ModPayloads.ClientboundRemoveBannerCanvasPayload(pos));
        // The remove payload drops the entry, so the lookup returns null.
        assertNull(CustomBanner3DRenderer.getBannerData(pos));
    }
}
