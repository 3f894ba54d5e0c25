// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a screen on a menu, centred by its image size, drawing its slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Centres the panel on init, then each frame draws the background, slot items, title and hovered
 * slot's tooltip.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            renderSlot(guiGraphics, slot);
            if (isHovering(slot, mouseX, mouseY)) hoveredSlot = slot;
        }
        renderLabels(guiGraphics, mouseX, mouseY);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        // Draws only the item, with no stack count or durability bar as the game adds.
        if (slot.hasItem()) guiGraphics.renderItem(slot.getItem(), leftPos + slot.x, topPos + slot.y);
    }

    protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem())
            guiGraphics.renderTooltip(font, hoveredSlot.getItem(), mouseX, mouseY);
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - leftPos, y = mouseY - topPos;
        return x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17;
    }

    /** Esc, and the inventory key (E by default), close the screen, as in the game. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Matches the fixed key code 69 rather than the inventory key binding the game checks, so
        // a rebound key has no effect here.
        if (keyCode == 69) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void tick() { containerTick(); }

    protected void containerTick() {}

    @Override
    public boolean isPauseScreen() { return false; }

    /** Closing the screen closes the player's menu too. */
    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }
}
