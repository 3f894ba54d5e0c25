// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.Screen: widgets, focus and dragging; mouse and key events go to the children as the game sends them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's screen, the background is one translucent fill rather than the menu
 * background. Escape always closes the screen, without the game's shouldCloseOnEsc check. Tab and
 * the arrow keys never move focus between widgets. hasShiftDown reads a static flag rather than
 * the window's key state.
 */
public class Screen implements Renderable, GuiEventListener {
    /** Set by a test or the host to stand for the shift key being held. */
    public static boolean shiftDown;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.title = title; }

    /** Called by Minecraft.setScreen and on resize: sets the size, then builds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        children.clear();
        renderables.clear();
        focused = null;
        init();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() { return children; }

    public void tick() {}

    public void removed() {}

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable r : renderables) r.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, width, height, 0xC0101010);
    }

    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    public static boolean hasShiftDown() { return shiftDown; }

    public GuiEventListener getFocused() { return focused; }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override
    public void setFocused(boolean focused) {}

    @Override
    public boolean isFocused() { return true; }

    public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) setDragging(false);
        return focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // escape
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }
}
