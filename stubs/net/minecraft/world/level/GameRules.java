// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.GameRules: the boolean rules the mod reads, all on by default.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/**
 * Always true, as nothing fills the map; vanilla returns each rule's stored value.
 */
public class GameRules {
    public static final Key<BooleanValue> RULE_DOENTITYDROPS = new Key<>("doEntityDrops");

    private final Map<Key<BooleanValue>, Boolean> booleans = new HashMap<>();

    public boolean getBoolean(Key<BooleanValue> key) {
        return booleans.getOrDefault(key, true);
    }

    public record Key<T>(String id) {
    }

    public static final class BooleanValue {
    }
}
