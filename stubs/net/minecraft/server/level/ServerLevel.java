// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel: the server's level; particles are sent nowhere.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        return 0;
    }
}
