// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.LivingEntityRenderer: a model plus its layers; render draws the model, then each layer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    private final ResourceLocation texture;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, ResourceLocation texture) {
        super(context);
        this.model = model;
        this.texture = texture;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    public List<RenderLayer<T, M>> getLayers() { return layers; }

    @Override
    public M getModel() { return model; }

    @Override
    public ResourceLocation getTextureLocation(T entity) { return texture; }

    /**
     * Always NO_OVERLAY; the game's version reflects hurt, death and the white flash.
     */
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) { return OverlayTexture.NO_OVERLAY; }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        model.renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))),
                packedLight, getOverlayCoords(entity, 0.0F), 0xFFFFFFFF);
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, bufferSource, packedLight, entity, 0.0F, 0.0F, partialTick, partialTick, 0.0F, 0.0F);
        }
        poseStack.popPose();
    }
}
