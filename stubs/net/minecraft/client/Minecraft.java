// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft: one instance holding the client level, player, screen and the client managers; no window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public Level level;
    public Screen screen;
    /** What the crosshair is on; null when nothing. */
    public HitResult hitResult;
    public File gameDirectory = new File("run");
    public final Font font = new Font();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(entityModels);
    private final ItemRenderer itemRenderer = new ItemRenderer(new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * The pick-block key (private in the game, run by the middle click): the clone stack of the block
     * looked at goes to the inventory; a creative player gets it in hand, others select a hotbar slot holding it.
     */
    public void pickBlock() {
        if (!(hitResult instanceof BlockHitResult blockHit) || level == null || player == null) return;
        BlockPos pos = blockHit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        ItemStack itemstack = state.getBlock().getCloneItemStack(level, pos, state);
        if (itemstack.isEmpty()) return;
        Inventory inventory = player.getInventory();
        if (player.getAbilities().instabuild) {
            // Only the client inventory changes here; the game also sends the creative slot to the
            // server.
            inventory.setPickedItem(itemstack);
        } else {
            int slot = inventory.findSlotMatchingItem(itemstack);
            // A match outside the hotbar is ignored; the game asks the server to move it into the
            // hotbar.
            if (slot >= 0 && slot < 9) inventory.selected = slot;
        }
    }

    /** Closes the old screen and inits the new one at the window's GUI-scaled size, as the game does. */
    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
}
