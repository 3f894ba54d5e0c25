// Stands in for Minecraft's Camera: named by CustomBanner3DRenderer.renderAll, which draws nothing.
package net.minecraft.client;

public class Camera {
}
