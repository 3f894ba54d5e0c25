// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType: makes entities of one kind.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).build("item");
    public static final EntityType<AbstractHorse> HORSE = horse("horse");
    public static final EntityType<AbstractHorse> DONKEY = horse("donkey");
    public static final EntityType<AbstractHorse> MULE = horse("mule");
    public static final EntityType<AbstractHorse> SKELETON_HORSE = horse("skeleton_horse");
    public static final EntityType<AbstractHorse> ZOMBIE_HORSE = horse("zombie_horse");
    public static final EntityType<Llama> LLAMA = Builder.<Llama>of(Llama::new, MobCategory.CREATURE).sized(0.9f, 1.87f).build("llama");
    public static final EntityType<Llama> TRADER_LLAMA = Builder.<Llama>of(Llama::new, MobCategory.CREATURE).sized(0.9f, 1.87f).build("trader_llama");

    /** The horse kinds differ only in their type here. */
    private static EntityType<AbstractHorse> horse(String id) {
        return Builder.<AbstractHorse>of((type, level) -> new AbstractHorse(type, level) {}, MobCategory.CREATURE).sized(1.4f, 1.6f).build(id);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The range is ignored here; the game stores it for how far clients track the entity.
         */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        /**
         * Ignored here; the game stores how often the entity's position is sent.
         */
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(String id) {
            // The id is unused here; the game uses it to look up the entity's data-fixer type.
            return new EntityType<>(factory, category, width, height);
        }
    }
}
