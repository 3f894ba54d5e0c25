// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.player.ItemTooltipEvent: the tooltip lines of a stack, which listeners may add to.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final Player entity;
    private final List<Component> toolTip;

    /**
     * This event has no TooltipFlag or TooltipContext, unlike NeoForge's, which carries and
     * returns both.
     */
    public ItemTooltipEvent(ItemStack itemStack, Player entity, List<Component> toolTip) {
        this.itemStack = itemStack;
        this.entity = entity;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() { return itemStack; }
    public Player getEntity() { return entity; }
    public List<Component> getToolTip() { return toolTip; }
}
