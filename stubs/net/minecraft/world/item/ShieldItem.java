// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ShieldItem.
package net.minecraft.world.item;

/**
 * Has no use or blocking behaviour, unlike Minecraft's shield.
 */
public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
