// Stand-in for Minecraft 1.21.1's net.minecraft.ChatFormatting: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, GOLD, AQUA, YELLOW, LIGHT_PURPLE, RED, GREEN, WHITE
}
