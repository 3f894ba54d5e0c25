/*
 * Mixin accessor that adds a getter to LlamaModel for its body field, returning that ModelPart to
 * other code.
 */
package com.ixririo.betterbanners.mixin.accessor;

import net.minecraft.client.model.LlamaModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LlamaModel.class)
public interface LlamaModelAccessor {
    @Accessor("body")
    ModelPart getBody();
}
