/*
 * Runs after each return from the target's tick method and passes that ticked entity to the elytra
 * wash handler.
 */
package com.ixririo.betterbanners.mixin;

import com.ixririo.betterbanners.compat.elytra.ElytraWashHandler;

import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public class ItemEntityMixin {

    /**
     * Hands every item entity tick to the elytra wash handler.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void betterbanners$onItemEntityTick(CallbackInfo ci) {
        // Casting through Object lets this compile, because the mixin class is unrelated to the
        // target type. At runtime, this is the target instance.
        class_1542 self = (class_1542) (Object) this;
        ElytraWashHandler.onItemEntityTick(self);
    }
}
