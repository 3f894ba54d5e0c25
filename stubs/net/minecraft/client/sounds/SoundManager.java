// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager: plays nothing, keeps what it was asked to play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) { played.add(sound); }

}
