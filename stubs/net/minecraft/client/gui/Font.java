// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font: measures text at a fixed 6 pixels per character (formatting codes take none), draws nothing.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') { i++; continue; }
            w += 6;
        }
        return w;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }
}
