// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.SimpleParticleType: a named particle kind.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
}
