// Stands in for FML's ModList: the mods found in META-INF/neoforge.mods.toml, plus the game, the loader and the installed mods whose stand-ins are in stubs/.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;
import net.neoforged.fml.loading.ModsToml;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> modIds = new LinkedHashSet<>();

    private ModList() {
        modIds.add("minecraft");
        modIds.add("neoforge");
        modIds.add("curios");
        modIds.add("supplementaries");
        modIds.add("smallships");
        modIds.addAll(ModsToml.values("mods", "modId"));
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
