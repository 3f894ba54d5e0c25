// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvents: the sounds the mod plays (some are Holders, as in the game).
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * These holders are direct, not registry references, and no sound is registered; the game
 * registers each under its name.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = Holder.direct(new SoundEvent("item.armor.equip_generic"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = Holder.direct(new SoundEvent("item.armor.equip_leather"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(new SoundEvent("ui.button.click"));
    public static final SoundEvent BOTTLE_EMPTY = new SoundEvent("item.bottle.empty");
    public static final SoundEvent GENERIC_SPLASH = new SoundEvent("entity.generic.splash");
    public static final SoundEvent GLOW_INK_SAC_USE = new SoundEvent("item.glow_ink_sac.use");
    public static final SoundEvent LEVER_CLICK = new SoundEvent("block.lever.click");
    public static final SoundEvent PAINTING_BREAK = new SoundEvent("entity.painting.break");
    public static final SoundEvent PAINTING_PLACE = new SoundEvent("entity.painting.place");
    public static final SoundEvent SHEEP_SHEAR = new SoundEvent("entity.sheep.shear");
    public static final SoundEvent UI_CARTOGRAPHY_TABLE_TAKE_RESULT = new SoundEvent("ui.cartography_table.take_result");
    public static final SoundEvent WOOD_PLACE = new SoundEvent("block.wood.place");
    public static final SoundEvent WOOL_PLACE = new SoundEvent("block.wool.place");
}
