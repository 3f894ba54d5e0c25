// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera: named by CustomBanner3DRenderer.renderAll, which draws nothing.
package net.minecraft.client;

public class Camera {
}
