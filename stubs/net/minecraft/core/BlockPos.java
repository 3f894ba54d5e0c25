// Stand-in for Minecraft 1.21.1's net.minecraft.core.BlockPos: an immutable block position.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/**
 * A record here, so it has no mutable subclass as the game's BlockPos does.
 */
public record BlockPos(int getX, int getY, int getZ) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> buf.writeLong(pos.asLong()), buf -> BlockPos.of(buf.readLong()));

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int distance) {
        return new BlockPos(getX + direction.getStepX() * distance, getY + direction.getStepY() * distance,
                getZ + direction.getStepZ() * distance);
    }

    /** Already immutable: a BlockPos here is a record. */
    public BlockPos immutable() {
        return this;
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public long asLong() {
        return ((long) (getX & 0x3FFFFFF) << 38) | ((long) (getZ & 0x3FFFFFF) << 12) | (getY & 0xFFF);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
}
