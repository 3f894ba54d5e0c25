// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.gameevent.GameEvent: a vibration event; the stand-in sends none.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(String name) {
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent("entity_place"));
}
