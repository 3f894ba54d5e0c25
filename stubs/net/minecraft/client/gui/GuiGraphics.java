// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.GuiGraphics: draws nothing, records each call (name and arguments) for tests to read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Draws nothing, unlike the game's class. Each call is only appended to calls() as its name and
 * arguments, and the scissor methods only count depth, still throwing on underflow. drawString
 * still returns the end x, measured with Font.width.
 */
public class GuiGraphics {
    public record Call(String name, List<Object> args) {}

    private final List<Call> calls = new ArrayList<>();
    private int scissorDepth;

    /** Every call made, in order. */
    public List<Call> calls() { return calls; }

    private void record(String name, Object... args) { calls.add(new Call(name, Arrays.asList(args))); }

    public void fill(int x1, int y1, int x2, int y2, int color) { record("fill", x1, y1, x2, y2, color); }

    public void renderOutline(int x, int y, int width, int height, int color) { record("renderOutline", x, y, width, height, color); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record("drawString", text, x, y, color, dropShadow);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        record("drawCenteredString", text, x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        blit(texture, x, y, width, height, u, v, width, height, texWidth, texHeight);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int texWidth, int texHeight) {
        record("blit", texture, x, y, width, height, u, v, uWidth, vHeight, texWidth, texHeight);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("blitSprite", sprite, x, y, width, height);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissorDepth++;
        record("enableScissor", x1, y1, x2, y2);
    }

    public void disableScissor() {
        if (scissorDepth-- == 0) throw new IllegalStateException("Scissor stack underflow");
        record("disableScissor");
    }

    public void renderTooltip(Font font, Component text, int x, int y) { record("renderTooltip", text.getString(), x, y); }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) { record("renderTooltip", stack, x, y); }

    public void renderItem(ItemStack stack, int x, int y) { record("renderItem", stack, x, y); }
}
