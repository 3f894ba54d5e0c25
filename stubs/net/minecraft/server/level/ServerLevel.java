// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel: the server's level, with its saved data; particles are sent nowhere.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    /** A new level with nothing saved yet. */
    public ServerLevel() {
        this(new HashMap<>());
    }

    /** The level opened from a save, given as its saved-data files (name to tag). */
    public ServerLevel(Map<String, CompoundTag> savedDataFiles) {
        super(false);
        this.dataStorage = new DimensionDataStorage(savedDataFiles);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        // Always 0; Minecraft returns the number of players it reached.
        return 0;
    }
}
