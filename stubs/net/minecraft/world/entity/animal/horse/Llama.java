// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.Llama: a horse-like animal that may carry a chest.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Llama extends AbstractHorse {
    private boolean chest;

    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    /**
     * Always false here, since nothing sets the chest.
     */
    public boolean hasChest() {
        return chest;
    }

}
