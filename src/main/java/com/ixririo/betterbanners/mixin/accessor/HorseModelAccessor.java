/*
 * Mixin accessor that adds a getter to HorseModel for its body field, returning that ModelPart to
 * other code.
 */
package com.ixririo.betterbanners.mixin.accessor;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(HorseModel.class)
public interface HorseModelAccessor {
    @Accessor("body")
    ModelPart getBody();
}
