// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Animal: a living animal (the horse-likes' parent).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Animal extends LivingEntity {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }
}
