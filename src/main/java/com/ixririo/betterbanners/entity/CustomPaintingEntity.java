/*
 * Hanging painting entity that covers a whole number of blocks and carries a CanvasData image.
 * Width, height, facing and the encoded canvas live in synced entity data, so server changes reach
 * clients. The decoded canvas is kept in a local cache, which is cleared whenever the synced tag
 * changes. The bounding box is rebuilt from the size and facing, and the entity position is moved
 * to its centre. Breaking it drops an item that keeps the canvas, a glow ink sac makes it glow,
 * and saving writes the same four values under NBT keys.
 */
package com.ixririo.betterbanners.entity;

import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.init.ModDataComponents;
import com.ixririo.betterbanners.init.ModEntities;
import com.ixririo.betterbanners.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.Nullable;

public class CustomPaintingEntity extends HangingEntity {
    /**
     * Canvas stored as an NBT compound; an empty compound, the defined default, means the painting
     * has no canvas.
     */
    private static final EntityDataAccessor<CompoundTag> DATA_CANVAS =
            SynchedEntityData.defineId(CustomPaintingEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * Width in blocks, along the wall; setters clamp it to at least 1.
     */
    private static final EntityDataAccessor<Integer> DATA_BLOCKS_W =
            SynchedEntityData.defineId(CustomPaintingEntity.class, EntityDataSerializers.INT);

    /**
     * Height in blocks; setters clamp it to at least 1.
     */
    private static final EntityDataAccessor<Integer> DATA_BLOCKS_H =
            SynchedEntityData.defineId(CustomPaintingEntity.class, EntityDataSerializers.INT);

    /**
     * Facing stored as a horizontal 2D data value, read back with Direction.from2DDataValue.
     */
    private static final EntityDataAccessor<Byte> DATA_DIRECTION =
            SynchedEntityData.defineId(CustomPaintingEntity.class, EntityDataSerializers.BYTE);

    /**
     * Decoded copy of DATA_CANVAS; null means not decoded yet or no valid canvas, and
     * getCanvasData then decodes the tag again.
     */
    private CanvasData cachedCanvasData = null;

    /**
     * Used when the entity is built from its type; every synced value starts at the defaults from
     * defineSynchedData until loaded or synced.
     */
    public CustomPaintingEntity(EntityType<? extends CustomPaintingEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Size is set before setDirection because setDirection rebuilds the bounding box from it; for
     * example blocksW 0 is stored as 1.
     */
    public CustomPaintingEntity(Level level, BlockPos pos, Direction direction, int blocksW, int blocksH, CanvasData canvasData) {
        super(ModEntities.CUSTOM_PAINTING.get(), level, pos);
        this.entityData.set(DATA_BLOCKS_W, Math.max(1, blocksW));
        this.entityData.set(DATA_BLOCKS_H, Math.max(1, blocksH));
        this.setDirection(direction);
        this.setCanvasData(canvasData);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults give a 1x1 painting facing south with no canvas.
        builder.define(DATA_CANVAS, new CompoundTag());
        builder.define(DATA_BLOCKS_W, 1);
        builder.define(DATA_BLOCKS_H, 1);
        builder.define(DATA_DIRECTION, (byte) Direction.SOUTH.get2DDataValue());
    }

    @Override
    public Direction getDirection() {
        // The direction field is filled lazily from the synced byte when a freshly built entity
        // has none yet.
        if (this.direction != null) {
            return this.direction;
        }
        byte dirVal = this.entityData.get(DATA_DIRECTION);
        this.direction = Direction.from2DDataValue(dirVal);
        return this.direction;
    }

    @Override
    public void setDirection(Direction direction) {
        // Only horizontal facings are allowed; Validate throws for null or for up and down.
        Validate.notNull(direction);
        Validate.isTrue(direction.getAxis().isHorizontal());
        this.direction = direction;
        // Yaw is the 2D value times 90, so a value of 2 gives 180 degrees; yRotO is matched so
        // there is no turn to interpolate.
        this.setYRot(direction.get2DDataValue() * 90);
        this.yRotO = this.getYRot();
        // Writing the byte sends the facing to clients, where onSyncedDataUpdated rebuilds the
        // same state.
        this.entityData.set(DATA_DIRECTION, (byte) direction.get2DDataValue());
        this.recalculateBoundingBox();
    }

    public int getBlocksWidth() {
        // Clamped again on read because readAdditionalSaveData stores saved sizes without
        // clamping; a saved 0 reads back as 1.
        return Math.max(1, this.entityData.get(DATA_BLOCKS_W));
    }

    public int getBlocksHeight() {
        return Math.max(1, this.entityData.get(DATA_BLOCKS_H));
    }

    public void setBlocksDimensions(int w, int h) {
        this.entityData.set(DATA_BLOCKS_W, Math.max(1, w));
        this.entityData.set(DATA_BLOCKS_H, Math.max(1, h));
        this.recalculateBoundingBox();
    }

    @Nullable
    public CanvasData getCanvasData() {
        // Cached value short-circuits repeated NBT decoding, for example on every frame.
        if (this.cachedCanvasData != null) {
            return this.cachedCanvasData;
        }
        CompoundTag tag = this.entityData.get(DATA_CANVAS);
        // An empty tag is never parsed; a failed parse leaves the cache null, so the method
        // returns null and tries again on the next call.
        if (!tag.isEmpty()) {
            CanvasData.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, tag)
                    .result()
                    .ifPresent(c -> this.cachedCanvasData = c);
        }
        return this.cachedCanvasData;
    }

    public void setCanvasData(CanvasData canvasData) {
        // The cache takes the new value at once, so the caller sees it before any sync round trip.
        this.cachedCanvasData = canvasData;
        if (canvasData != null) {
            CanvasData.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, canvasData)
                    .result()
                    .ifPresent(tag -> {
                        // Only a compound result fits the accessor's type; any other encoded tag
                        // leaves the synced value unchanged.
                        if (tag instanceof CompoundTag ct) {
                            this.entityData.set(DATA_CANVAS, ct);
                        }
                    });
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Dropping the cache makes the next getCanvasData decode the new tag, so both sides show
        // the latest canvas.
        if (DATA_CANVAS.equals(key)) {
            this.cachedCanvasData = null;
        }
        if (DATA_DIRECTION.equals(key)) {
            // Facing is rebuilt here without calling setDirection, which would write the synced
            // byte again.
            byte dirVal = this.entityData.get(DATA_DIRECTION);
            this.direction = Direction.from2DDataValue(dirVal);
            this.setYRot(this.direction.get2DDataValue() * 90);
            this.yRotO = this.getYRot();
            this.recalculateBoundingBox();
        }
        // A size change moves the box edges, so the box is rebuilt.
        if (DATA_BLOCKS_W.equals(key) || DATA_BLOCKS_H.equals(key)) {
            this.recalculateBoundingBox();
        }
    }

    @Override
    protected AABB calculateBoundingBox(BlockPos pos, Direction direction) {
        // Without a facing the box falls back to the single block at pos.
        if (direction == null) {
            return new AABB(pos);
        }

        // The centre sits 0.46875 back from the block centre, against the facing; with
        // half-thickness 0.03125 the back face lands on the block edge. Facing south at z 10:
        // centreZ 10.03125, box z 10.0 to 10.0625.
        double centerX = pos.getX() + 0.5D - direction.getStepX() * 0.46875D;
        // Even sizes shift the centre half a block so edges fall on block lines: height 2 at y 64
        // gives centre 65, box 64 to 66; height 3 gives centre 64.5, box 63 to 66.
        double centerY = pos.getY() + 0.5D + offs(this.getBlocksHeight());
        double centerZ = pos.getZ() + 0.5D - direction.getStepZ() * 0.46875D;

        // Width grows toward the facing's counter-clockwise side; facing south that is east, so
        // width 2 at x 5 gives centre 6, box 5 to 7.
        net.minecraft.core.Direction counterClockwise = direction.getCounterClockWise();
        centerX += counterClockwise.getStepX() * offs(this.getBlocksWidth());
        centerZ += counterClockwise.getStepZ() * offs(this.getBlocksWidth());

        // Width is applied to both horizontal axes, then the axis along the facing is cut to a
        // 0.0625 thick panel.
        double sizeX = this.getBlocksWidth();
        double sizeY = this.getBlocksHeight();
        double sizeZ = this.getBlocksWidth();
        
        if (direction.getAxis() == net.minecraft.core.Direction.Axis.Z) {
            sizeZ = 0.0625D;
        } else {
            sizeX = 0.0625D;
        }

        AABB aabb = new AABB(
                centerX - sizeX / 2.0, 
                centerY - sizeY / 2.0, 
                centerZ - sizeZ / 2.0,
                centerX + sizeX / 2.0, 
                centerY + sizeY / 2.0, 
                centerZ + sizeZ / 2.0);
        // The entity position is kept at the box centre, so it differs from pos whenever the
        // painting is offset.
        this.setPosRaw((aabb.minX + aabb.maxX) / 2.0, (aabb.minY + aabb.maxY) / 2.0, (aabb.minZ + aabb.maxZ) / 2.0);
        return aabb;
    }

    /**
     * Half a block for even counts, none for odd ones.
     */
    private static double offs(int blocks) {
        return blocks % 2 == 0 ? 0.5D : 0.0D;
    }

    @Override
    public boolean survives() {
        // The painting is always reported as supported, whatever is behind or around it.
        return true;
    }

    @Override
    public void dropItem(@Nullable Entity breaker) {
        // With entity drops turned off the painting breaks silently and drops nothing.
        if (this.level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) {
            this.playSound(SoundEvents.PAINTING_BREAK, 1.0F, 1.0F);
            // Players with infinite materials get no item; breakers that are not players, or none
            // at all, still cause a drop.
            if (!(breaker instanceof Player) || !((Player) breaker).hasInfiniteMaterials()) {
                ItemStack dropStack = new ItemStack(ModItems.CUSTOM_PAINTING.get());
                // The canvas is attached so placing the item again restores the image; without one
                // a plain item drops.
                CanvasData data = this.getCanvasData();
                if (data != null) {
                    dropStack.set(ModDataComponents.CANVAS_DATA.get(), data);
                }
                this.spawnAtLocation(dropStack);
            }
        }
    }

    @Override
    public void playPlacementSound() {
        this.playSound(SoundEvents.PAINTING_PLACE, 1.0F, 1.0F);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.is(Items.GLOW_INK_SAC)) {
            CanvasData current = this.getCanvasData();
            // Only an existing, not yet glowing canvas is changed; otherwise the click falls
            // through to the default interaction.
            if (current != null && !current.glowing()) {
                CanvasData updated = current.withGlowing(true);
                this.setCanvasData(updated);
                // The ink sac is used up unless the player has infinite materials.
                if (!player.hasInfiniteMaterials()) {
                    held.shrink(1);
                }
                this.playSound(SoundEvents.GLOW_INK_SAC_USE, 1.0F, 1.0F);
                // Particles are sent only from the server level, which sends them to nearby
                // clients.
                if (this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                    serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.GLOW, this.getX(), this.getY(), this.getZ(), 12, 0.3D, 0.3D, 0.3D, 0.05D);
                }
                // sidedSuccess gives success on the client and consume on the server.
                return InteractionResult.sidedSuccess(this.level().isClientSide());
            }
        }
        return super.interact(player, hand);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("Facing", (byte) this.getDirection().get2DDataValue());
        tag.putInt("BlocksW", this.getBlocksWidth());
        tag.putInt("BlocksH", this.getBlocksHeight());
        CanvasData data = this.getCanvasData();
        // With no canvas the CanvasData key is left out, and loading leaves the canvas unset.
        if (data != null) {
            CanvasData.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, data)
                    .result()
                    .ifPresent(cTag -> tag.put("CanvasData", cTag));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing Facing key reads as 0, which from2DDataValue turns into south.
        net.minecraft.core.Direction dir = net.minecraft.core.Direction.from2DDataValue(tag.getByte("Facing"));
        int w = tag.contains("BlocksW") ? tag.getInt("BlocksW") : 1;
        int h = tag.contains("BlocksH") ? tag.getInt("BlocksH") : 1;
        // Size is stored before setDirection so its box rebuild uses the loaded size.
        this.entityData.set(DATA_BLOCKS_W, w);
        this.entityData.set(DATA_BLOCKS_H, h);
        this.setDirection(dir);
        // Loading goes through setCanvasData so the cache and the synced tag both hold the canvas.
        if (tag.contains("CanvasData")) {
            CanvasData.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, tag.getCompound("CanvasData"))
                    .result()
                    .ifPresent(this::setCanvasData);
        }
    }
}
