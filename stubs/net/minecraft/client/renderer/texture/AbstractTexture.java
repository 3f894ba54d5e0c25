// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.AbstractTexture: a texture with an id and no GPU object.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    private final int id = nextId++;

    public int getId() { return id; }

    @Override
    public void close() {}
}
