// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleTypes: the particles the mod sends.
package net.minecraft.core.particles;

/**
 * These are plain named records; the game registers each one in its particle type registry.
 */
public final class ParticleTypes {
    public static final SimpleParticleType GLOW = new SimpleParticleType("glow");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
    public static final SimpleParticleType SPLASH = new SimpleParticleType("splash");
}
