// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BannerBlockEntity: a placed banner, its colour from its block; no vanilla pattern layers are kept.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    public BannerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BANNER, pos, state);
    }

    public DyeColor getBaseColor() {
        return ((AbstractBannerBlock) getBlockState().getBlock()).getColor();
    }

    /** What the chunk packet carries for the banner: its saved components under "components". */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("components", DataComponentMap.CODEC.encodeStart(NbtOps.INSTANCE, components()).getOrThrow());
        return tag;
    }

    public BannerPatternLayers getPatterns() {
        return BannerPatternLayers.EMPTY;
    }
}
