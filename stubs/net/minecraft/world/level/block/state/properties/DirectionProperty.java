// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.DirectionProperty.
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty extends Property<net.minecraft.core.Direction> {
    private DirectionProperty(String name) {
        super(name);
    }

    public static DirectionProperty create(String name) {
        // Records no allowed directions; the game's create(name) allows and lists all six.
        return new DirectionProperty(name);
    }
}
