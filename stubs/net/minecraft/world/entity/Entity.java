// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity: position, rotation, box, synced data and saving of a thing in a level; sounds do nothing.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() { };
    private final EntityType<?> type;
    private Level level;
    protected final SynchedEntityData entityData;
    private double x, y, z;
    private float yRot;
    public float yRotO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private boolean removed;
    private boolean shiftKeyDown;
    private static int nextId = 1;
    private final int id = nextId++;
    private boolean invisible;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    /** The registries of the entity's level; nothing here reads them. */
    public HolderLookup.Provider registryAccess() {
        // A fixed empty provider, not the level's registries as in the game.
        return REGISTRIES;
    }

    public int getId() {
        return id;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public Level level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public final void setPosRaw(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves the entity, its box (the type's size, standing on y) with it. */
    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        // With a null type, as a Player has here, the box is not moved; the game always resizes
        // it.
        if (type != null) {
            double half = type.getWidth() / 2.0;
            bb = new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
        }
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double distanceToSqr(double px, double py, double pz) {
        return position().distanceToSqr(new Vec3(px, py, pz));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public Direction getDirection() {
        return Direction.from2DDataValue(Math.round(yRot / 90f));
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public EntityType<?> getType() {
        return type;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        // Unlike the game, no pick-up delay is set on the drop.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** Saves the position and rotation, then the entity's own data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        // Saved as the yaw's float bits under Rot; the game writes a Rotation list holding yaw and
        // pitch.
        tag.putInt("Rot", Float.floatToIntBits(yRot));
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Without a Pos list this throws; the game reads a missing list as zeros.
        ListTag pos = (ListTag) tag.get("Pos");
        setPosRaw(((DoubleTag) pos.get(0)).value(), ((DoubleTag) pos.get(1)).value(), ((DoubleTag) pos.get(2)).value());
        yRot = yRotO = Float.intBitsToFloat(tag.getInt("Rot"));
        readAdditionalSaveData(tag);
    }
}
