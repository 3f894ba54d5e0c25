// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.HitResult: what the crosshair is on (a block hit is one).
package net.minecraft.world.phys;

public abstract class HitResult {
}
