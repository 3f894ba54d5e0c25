// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SimpleSoundInstance: which sound, at which pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    private final SoundEvent sound;
    private final float pitch;

    private SimpleSoundInstance(SoundEvent sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    /**
     * Keeps only sound and pitch; the game's instance also sets volume.
     */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value(), pitch);
    }

}
