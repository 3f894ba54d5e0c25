// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.decoration.HangingEntity: an entity hung on a block face (paintings, frames).
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class HangingEntity extends Entity {
    protected BlockPos pos;
    protected Direction direction = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
        // The direction stays null until setDirection here; the game starts at SOUTH.
        this.direction = null;
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public BlockPos getPos() {
        return pos;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    protected void setDirection(Direction direction) {
        // No null or horizontal check here; the game rejects a null or vertical direction.
        this.direction = direction;
        this.setYRot(direction.get2DDataValue() * 90);
        this.yRotO = this.getYRot();
        this.recalculateBoundingBox();
    }

    protected final void recalculateBoundingBox() {
        if (this.direction != null && this.pos != null) {
            // Only the box moves here; the game also puts the entity at the box's centre.
            this.setBoundingBox(this.calculateBoundingBox(this.pos, this.direction));
        }
    }

    protected abstract AABB calculateBoundingBox(BlockPos pos, Direction direction);

    public abstract boolean survives();

    public abstract void dropItem(Entity breaker);

    public abstract void playPlacementSound();

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TileX", pos.getX());
        tag.putInt("TileY", pos.getY());
        tag.putInt("TileZ", pos.getZ());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
    }
}
