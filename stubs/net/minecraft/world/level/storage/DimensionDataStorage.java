// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.DimensionDataStorage: a level's saved data by name; its files are a map of name to saved tag.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> files;

    public DimensionDataStorage(Map<String, CompoundTag> files) {
        this.files = files;
    }

    /** The data under the name: the one already in use, else read from its file, else new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // The deserializer gets null registries here; the game passes its registry lookup.
        return (T) cache.computeIfAbsent(name, n -> files.containsKey(n)
                ? factory.deserializer().apply(files.get(n).copy(), null)
                : factory.constructor().get());
    }

    /** Writes each data marked changed to its file, as the game does when the level saves. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                files.put(name, data.save(new CompoundTag(), null));
                data.setDirty(false);
            }
        });
    }
}
