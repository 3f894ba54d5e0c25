/*
 * Mixin accessor that adds getters to ElytraModel for its rightWing and leftWing fields, letting
 * other code reach those ModelPart objects directly.
 */
package com.ixririo.betterbanners.mixin.accessor;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ElytraModel.class)
public interface ElytraModelAccessor {
    @Accessor("rightWing")
    ModelPart getRightWing();

    @Accessor("leftWing")
    ModelPart getLeftWing();
}
