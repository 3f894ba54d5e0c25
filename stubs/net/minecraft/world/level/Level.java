// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level: block states, block entities, entities and time of one world; nothing is drawn or heard.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelReader {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the state, then tells the old one it was removed; an entity block gets its block entity (kept while the block stays the same). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Unlike the game, flags are ignored and true comes back even when the state is unchanged;
        // the game returns false for no change.
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!old.equals(state)) old.onRemove(this, pos, state, false);
        BlockEntity existing = blockEntities.get(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (existing == null || old.getBlock() != state.getBlock()) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(pos, created);
                }
            } else {
                existing.setBlockState(state);
            }
        } else {
            blockEntities.remove(pos);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The strongest signal any neighbour gives into pos. */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            // Only each neighbour's own signal counts; unlike the game, a solid neighbour passes
            // on no strong power it gets from other blocks.
            best = Math.max(best, getBlockState(neighbour).getSignal(this, neighbour, direction));
        }
        return best;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            // Tests the entity's position point, where the game tests its bounding box against the
            // box.
            if (type.isInstance(entity) && box.contains(entity.position()) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /**
     * Plays nothing, unlike the game.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Tells clients the block changed; nothing is listening here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Emits nothing, so no listener such as a sculk sensor hears it, unlike the game.
     */
    public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 position) {
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Stands in for the passing of ticks. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
