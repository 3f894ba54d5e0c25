// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.Button: a clicked button, or a focused one on Enter, Space or keypad Enter, calls its OnPress.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Draws a plain filled box with centred text where the game draws button sprites. Pressing it by
 * click or key plays no click sound, unlike the game's button.
 */
public class Button extends AbstractWidget {
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override
    public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        onPress();
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            Button button = new Button(x, y, width, height, message, onPress);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
