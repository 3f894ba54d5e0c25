// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.ModelBakery: the banner and shield base materials.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelBakery {
    public static final Material BANNER_BASE = new Material(ResourceLocation.withDefaultNamespace("textures/atlas/banner_patterns.png"),
            ResourceLocation.withDefaultNamespace("entity/banner_base"));
    public static final Material NO_PATTERN_SHIELD = new Material(ResourceLocation.withDefaultNamespace("textures/atlas/shield_patterns.png"),
            ResourceLocation.withDefaultNamespace("entity/shield_base_nopattern"));
}
