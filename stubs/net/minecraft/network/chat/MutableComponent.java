// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent: literal text or a translation key (shown as itself: there are no language files), with its formatting.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final List<Object> args;
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String literal, String key, Object... args) {
        this.literal = literal;
        this.key = key;
        this.args = Arrays.asList(args);
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        this.formats.addAll(Arrays.asList(formatting));
        return this;
    }

    /**
     * getKey, getArgs and getFormats exist only here; the game reads these through getContents()
     * and getStyle().
     */
    public String getKey() {
        return this.key;
    }

    public List<Object> getArgs() {
        return this.args;
    }

    public List<ChatFormatting> getFormats() {
        return this.formats;
    }

    @Override
    public String getString() {
        return this.literal != null ? this.literal : this.key;
    }

    @Override
    public String toString() {
        return getString();
    }
}
