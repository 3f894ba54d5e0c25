// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Abilities: what the player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
