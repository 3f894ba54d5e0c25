/*
 * Declares six data component types that the mod attaches to item stacks. Each one pairs a
 * persistent Codec, used when stacks are saved, with a stream codec, used when stacks are sent
 * between server and client. This lets a component value survive both saving and syncing. The
 * value types and their codecs are defined in the component package. This class only binds them to
 * registry names under the betterbanners namespace.
 */
package com.ixririo.betterbanners.init;

import com.mojang.serialization.Codec;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;
import com.ixririo.betterbanners.component.PatternData;
import com.ixririo.betterbanners.component.TriptychData;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all data component types for the mod.
 */
public class ModDataComponents {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENT_TYPES =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "betterbanners");

    /**
     * Holds a bare integer, saved with Codec.INT and sent as a variable-length int. Small values
     * therefore stay short on the wire: 64 takes one byte, and 300 takes two.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BANNER_RESOLUTION =
            DATA_COMPONENT_TYPES.register("banner_resolution",
                    () -> DataComponentType.<Integer>builder()
                            .persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT)
                            .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CanvasData>> CANVAS_DATA =
            DATA_COMPONENT_TYPES.register("canvas_data",
                    () -> DataComponentType.<CanvasData>builder()
                            .persistent(CanvasData.CODEC)
                            .networkSynchronized(CanvasData.STREAM_CODEC)
                            .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PatternData>> PATTERN_DATA =
            DATA_COMPONENT_TYPES.register("pattern_data",
                    () -> DataComponentType.<PatternData>builder()
                            .persistent(PatternData.CODEC)
                            .networkSynchronized(PatternData.STREAM_CODEC)
                            .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BannerCut>> BANNER_CUT =
            DATA_COMPONENT_TYPES.register("banner_cut",
                    () -> DataComponentType.<BannerCut>builder()
                            .persistent(BannerCut.CODEC)
                            .networkSynchronized(BannerCut.STREAM_CODEC)
                            .build());

    /**
     * Uses the same value type and codecs as CANVAS_DATA but is a separate component. One stack
     * can therefore carry a canvas_data value and a back_canvas_data value independently.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CanvasData>> BACK_CANVAS_DATA =
            DATA_COMPONENT_TYPES.register("back_canvas_data",
                    () -> DataComponentType.<CanvasData>builder()
                            .persistent(CanvasData.CODEC)
                            .networkSynchronized(CanvasData.STREAM_CODEC)
                            .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TriptychData>> TRIPTYCH_DATA =
            DATA_COMPONENT_TYPES.register("triptych_data",
                    () -> DataComponentType.<TriptychData>builder()
                            .persistent(TriptychData.CODEC)
                            .networkSynchronized(TriptychData.STREAM_CODEC)
                            .build());

    /**
     * Must run before any of these component types is used on a stack, since get() on an
     * unregistered holder fails.
     */
    public static void register(IEventBus modEventBus) {
        DATA_COMPONENT_TYPES.register(modEventBus);
    }
}
