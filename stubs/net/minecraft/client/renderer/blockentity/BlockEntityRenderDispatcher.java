// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: the renderer registered for each block entity type, made on first use.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final EntityModelSet modelSet;
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public BlockEntityRenderDispatcher(EntityModelSet modelSet) { this.modelSet = modelSet; }

    public <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        BlockEntityType<?> type = blockEntity.getType();
        BlockEntityRendererProvider<?> provider = providers.get(type);
        if (provider == null) return null;
        // Renderers are made on first request here; the game builds every renderer at once when
        // resources reload.
        return (BlockEntityRenderer<E>) renderers.computeIfAbsent(type,
                t -> provider.create(new BlockEntityRendererProvider.Context(modelSet)));
    }

    /** Each registered type's renderer, made on first use as for getRenderer; for the host to list. */
    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> getRenderers() {
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> out = new HashMap<>();
        providers.forEach((type, provider) -> out.put(type,
                renderers.computeIfAbsent(type, t -> provider.create(new BlockEntityRendererProvider.Context(modelSet)))));
        return out;
    }

    /** Draws a block entity made for an item, with no level, as the item renderer does. */
    public <E extends BlockEntity> void renderItem(E blockEntity, PoseStack poseStack, MultiBufferSource bufferSource,
                                                   int packedLight, int packedOverlay) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer != null) renderer.render(blockEntity, 0.0F, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
