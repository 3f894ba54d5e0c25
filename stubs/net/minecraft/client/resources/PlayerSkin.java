// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.PlayerSkin: only its two model kinds.
package net.minecraft.client.resources;

public record PlayerSkin() {
    public enum Model { SLIM, WIDE }
}
