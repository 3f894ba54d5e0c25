// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvent: a named sound; the stand-in plays none.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
