// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponents: the vanilla components the mod sets.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.alchemy.PotionContents;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = DataComponentType.<Component>builder().build();
    public static final DataComponentType<PotionContents> POTION_CONTENTS = DataComponentType.<PotionContents>builder().build();
}
