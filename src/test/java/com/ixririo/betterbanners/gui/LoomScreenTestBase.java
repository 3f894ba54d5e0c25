package com.ixririo.betterbanners.gui;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixririo.betterbanners.TestRegistries;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * What every loom screen test does: boots the mod, joins a server player and its client player,
 * opens a loom from its block, places items into its slots and presses its buttons.
 */
abstract class LoomScreenTestBase {
    /**
     * The same spot LoomMenusTest uses; the players stand one block south of it.
     */
    protected static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * A new directory per test, used as the game directory, so config files written by screens
     * start empty each time.
     */
    @TempDir
    protected Path gameDir;
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected ServerPlayer player;
    protected AbstractClientPlayer clientPlayer;

    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    @BeforeEach
    void join() {
        player = new ServerPlayer(new ServerLevel());
        player.setPos(0.5, 65, 1.5);
        // Server and client each get their own level and player, so every menu exists on both
        // sides as in play.
        Level clientLevel = new Level(true) {};
        clientPlayer = new AbstractClientPlayer(clientLevel) {};
        clientPlayer.setPos(0.5, 65, 1.5);
        minecraft.level = clientLevel;
        minecraft.player = clientPlayer;
        minecraft.gameDirectory = gameDir.toFile();
        // Packets the client sends reach this server player, so a screen's edits land in the
        // server menu.
        PacketDistributor.connectedPlayer = player;
    }

    @AfterEach
    void leave() {
        // The Minecraft instance outlives the test, so its screen, player and level are cleared
        // here.
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        PacketDistributor.connectedPlayer = null;
    }

    /** Right-clicks the loom on the server; the client opens the screen on a menu built from the data sent. */
    protected <M extends AbstractContainerMenu, S extends AbstractContainerScreen<M>> S open(
            Block loom, MenuType<M> type, MenuScreens.ScreenConstructor<M, S> screenConstructor) {
        ServerLevel level = player.serverLevel();
        level.setBlock(POS, loom.defaultBlockState(), 3);
        // The client level gets the block too, so it matches the server's level.
        minecraft.level.setBlock(POS, loom.defaultBlockState(), 3);
        level.getBlockState(POS).useWithoutItem(level, player, new BlockHitResult(new Vec3(0.5, 65, 0.5), Direction.UP, POS, false));
        // Built from what the server sent, under the server's container id, so clicks on both
        // sides address the same menu.
        M menu = type.create(player.containerMenu.containerId, clientPlayer.getInventory(), player.lastMenuData);
        clientPlayer.containerMenu = menu;
        S screen = screenConstructor.create(menu, clientPlayer.getInventory(), ((MenuProvider) level.getBlockEntity(POS)).getDisplayName());
        minecraft.setScreen(screen);
        assertSame(screen, minecraft.screen);
        return screen;
    }

    /** The player moves the stack from the hotbar into the slot; the client predicts each click and the server makes it. */
    protected void place(ItemStack stack, int slot) {
        // Both sides' hotbar slot 0 are overwritten with their own copy; a shared stack would be
        // counted down twice.
        clientPlayer.getInventory().setItem(0, stack.copy());
        player.getInventory().setItem(0, stack.copy());
        // The last nine menu slots are the hotbar, so the first click picks up hotbar slot 0 and
        // the second puts it down in the target slot.
        for (int clicked : new int[] {clientPlayer.containerMenu.slots.size() - 9, slot}) {
            clientPlayer.containerMenu.clicked(clicked, 0, ClickType.PICKUP, clientPlayer);
            player.containerMenu.clicked(clicked, 0, ClickType.PICKUP, player);
        }
    }

    /** Clicks, as a player does, the visible button with this label on the current screen. */
    protected static void press(String label) {
        // Only visible buttons count, and the first match wins, so a label must be unique among
        // those shown.
        Button button = Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof Button b && b.visible && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        double x = button.getX() + button.getWidth() / 2.0, y = button.getY() + button.getHeight() / 2.0;
        Minecraft.getInstance().screen.mouseClicked(x, y, 0);
        // The release is sent as well as the press.
        Minecraft.getInstance().screen.mouseReleased(x, y, 0);
    }
}
