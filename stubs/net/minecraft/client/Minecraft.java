// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft: one instance holding the client level, player, screen and the client managers; no window.
package net.minecraft.client;

import java.io.File;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public Level level;
    public File gameDirectory = new File("run");

    public static Minecraft getInstance() { return INSTANCE; }
}
