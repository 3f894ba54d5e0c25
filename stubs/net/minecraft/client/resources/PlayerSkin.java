// Stands in for Minecraft's PlayerSkin: only its two model kinds.
package net.minecraft.client.resources;

public record PlayerSkin() {
    public enum Model { SLIM, WIDE }
}
