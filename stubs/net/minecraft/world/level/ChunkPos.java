// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ChunkPos: the 16x16 column a block position lies in.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
