// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource: named by CustomBanner3DRenderer.renderAll, which draws nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
    }
}
