package com.ixririo.betterbanners.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixririo.betterbanners.TestRegistries;
import com.ixririo.betterbanners.compat.horse.HorseBannerHelper;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.LlamaModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** K7's data: HorseBannerLayer finds the banner kept by AbstractHorseMixin and the model's body through the accessor mixins. */
class HorseBannerLayerTest {
    private final ServerLevel level = new ServerLevel();

    @BeforeAll
    static void boot() {
        TestRegistries.register();
    }

    /** Draws the layer for the animal on a model whose body is moved one block along x; returns where the banner went. */
    private <T extends AbstractHorse> ItemRenderer.Rendered draw(T animal, EntityModel<T> model) {
        // The renderer keeps a running list; the index before the call picks out this call's
        // entry.
        List<ItemRenderer.Rendered> rendered = Minecraft.getInstance().getItemRenderer().getRendered();
        int before = rendered.size();
        new HorseBannerLayer<T, EntityModel<T>>(() -> model).render(new PoseStack(), new MultiBufferSource.BufferSource(),
                0xF000F0, animal, 0, 0, 0, 0, 0, 0);
        // One render call draws the banner exactly once.
        assertEquals(before + 1, rendered.size());
        return rendered.get(before);
    }

    private static ModelPart movedBody(ModelPart root) {
        // 16 model units is one block, so the pose moves by 1.0 on x.
        root.getChild("body").x = 16;
        return root;
    }

    @Test
    void theBannerIsDrawnOnTheHorsesOrLlamasBody() {
        ItemStack banner = new ItemStack(Items.RED_BANNER);
        AbstractHorse horse = EntityType.HORSE.create(level);
        HorseBannerHelper.setHorseBanner(horse, banner);
        // 1 - 0.66 = 0.34 on x; y and z are the back offset unchanged.
        ItemRenderer.Rendered onHorse = draw(horse, new HorseModel<>(movedBody(HorseModel.createRoot())));
        assertTrue(ItemStack.matches(banner, onHorse.stack()));
        assertEquals(ItemDisplayContext.HEAD, onHorse.context());
        assertSame(horse, onHorse.entity());
        // The body's pivot (one block on x), then the horse's back offset (-0.66, -0.24, -0.12).
        assertEquals(0, new Vector3f(0.34f, -0.24f, -0.12f).distance(onHorse.pose().getTranslation(new Vector3f())), 1e-5);

        AbstractHorse llama = EntityType.LLAMA.create(level);
        HorseBannerHelper.setHorseBanner(llama, banner);
        // A -90 degree turn about x maps (x, y, z) to (x, z, -y): the offset becomes (-0.64, 0.2,
        // -0.06), and adding 1 on x gives 0.36.
        ItemRenderer.Rendered onLlama = draw(llama, new LlamaModel<>(movedBody(LlamaModel.createRoot())));
        // The body's pivot, turned -90 degrees about x, then the llama's offset (-0.64, 0.06, 0.2).
        assertEquals(0, new Vector3f(0.36f, 0.2f, -0.06f).distance(onLlama.pose().getTranslation(new Vector3f())), 1e-5);
    }
}
