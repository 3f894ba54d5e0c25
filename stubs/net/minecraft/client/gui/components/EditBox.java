// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.EditBox: a text field; typing, backspace and setValue change the value and call the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // Unchanged text skips the responder; the game's box calls it on every setValue.
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Appends at the end; the game's box inserts at its cursor.
        if (!isFocused() || !active || codePoint < ' ' || codePoint == '§' || value.length() >= maxLength) return false;
        setValue(value + codePoint);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || !active) return false;
        if (keyCode == 259 && !value.isEmpty()) setValue(value.substring(0, value.length() - 1)); // backspace
        // As the game's box, it takes only the editing and moving keys (backspace, delete, arrows,
        // home, end); letters come through charTyped, and any other key goes on to the screen.
        return keyCode == 259 || keyCode == 261 || keyCode == 262 || keyCode == 263 || keyCode == 268 || keyCode == 269;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = super.mouseClicked(mouseX, mouseY, button);
        setFocused(inside);
        return inside;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        guiGraphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
