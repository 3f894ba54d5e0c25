// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.AbstractClientPlayer: a player as the client draws it.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Level level) {
        super(level);
    }
}
