package com.ixririo.betterbanners.world;

import com.ixririo.betterbanners.component.CanvasData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The server's per-level store of banner canvases by block position. It is saved data, kept with
 * the level: each canvas is written through CanvasData.CODEC under its packed position.
 */
public class BannerWorldDataManager extends SavedData {
    private static final String NAME = "betterbanners_banners";

    /** Canvases of banners just broken, by position, across all levels. */
    private static final Map<BlockPos, CanvasData> RECENTLY_BROKEN = new ConcurrentHashMap<>();

    private final Map<BlockPos, CanvasData> banners = new HashMap<>();

    /** The level's store: loaded from the level's saved data the first time, then the same one. */
    public static BannerWorldDataManager get(ServerLevel level) {
        // The factory builds an empty store when the level has no saved data under NAME.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BannerWorldDataManager::new, BannerWorldDataManager::load), NAME);
    }

    private static BannerWorldDataManager load(CompoundTag tag, HolderLookup.Provider registries) {
        BannerWorldDataManager data = new BannerWorldDataManager();
        for (String key : tag.getAllKeys()) {
            // Keys are packed positions written as decimal longs. A key that does not parse throws
            // and ends the load.
            BlockPos pos = BlockPos.of(Long.parseLong(key));
            // Entries the codec rejects are skipped, so the next save leaves them out.
            CanvasData.CODEC.parse(NbtOps.INSTANCE, tag.get(key)).result().ifPresent(c -> data.banners.put(pos, c));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Canvases that fail to encode are left out of the saved tag.
        banners.forEach((pos, canvas) -> CanvasData.CODEC.encodeStart(NbtOps.INSTANCE, canvas).result()
                .ifPresent(canvasTag -> tag.put(Long.toString(pos.asLong()), canvasTag)));
        return tag;
    }

    /** The canvas stored for the position, or null when there is none. */
    public CanvasData getBanner(BlockPos pos) {
        return banners.get(pos);
    }

    public void setBanner(BlockPos pos, CanvasData canvas) {
        // immutable() so a mutable position changed later cannot alter the stored key.
        banners.put(pos.immutable(), canvas);
        setDirty();
    }

    public void removeBanner(BlockPos pos) {
        // Only an actual removal marks the data for saving.
        if (banners.remove(pos) != null) setDirty();
    }

    /** Remembers the canvas of a banner just broken at the position. */
    public static void recordRecentlyBroken(BlockPos pos, CanvasData canvas) {
        RECENTLY_BROKEN.put(pos.immutable(), canvas);
    }

    /** Takes the canvas remembered for the position, or null when there is none. */
    public static CanvasData takeRecentlyBroken(BlockPos pos) {
        // Removing means each remembered canvas is handed out at most once.
        return RECENTLY_BROKEN.remove(pos);
    }
}
