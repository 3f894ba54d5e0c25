// Stand-in for FML's net.neoforged.fml.ModList: the loaded mods (the game, the loader and this mod).
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> modIds = Set.of("minecraft", "neoforge", "betterbanners");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
