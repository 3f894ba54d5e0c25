// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.ItemRenderer: keeps each item it is asked to draw, with its display context and pose, and draws it through the item's custom renderer or the block-entity item renderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.joml.Matrix4f;

public class ItemRenderer {
    public record Rendered(ItemStack stack, ItemDisplayContext context, LivingEntity entity, Matrix4f pose) {}

    private final List<Rendered> rendered = new ArrayList<>();
    private final BlockEntityWithoutLevelRenderer blockEntityRenderer;

    public ItemRenderer(BlockEntityWithoutLevelRenderer blockEntityRenderer) {
        this.blockEntityRenderer = blockEntityRenderer;
    }

    /**
     * Records each non-empty stack, then always hands it to a custom or block-entity renderer; the
     * game draws baked models itself, and leftHand, level and seed go unused here.
     */
    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                             PoseStack poseStack, MultiBufferSource bufferSource, Level level, int light, int overlay, int seed) {
        if (stack.isEmpty()) return;
        rendered.add(new Rendered(stack, context, entity, new Matrix4f(poseStack.last().pose())));
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack).getCustomRenderer();
        (custom != null ? custom : blockEntityRenderer).renderByItem(stack, context, poseStack, bufferSource, light, overlay);
    }

    public List<Rendered> getRendered() { return rendered; }
}
