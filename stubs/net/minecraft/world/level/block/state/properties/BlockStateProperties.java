// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared properties the mod reads.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    /**
     * The game bounds POWER and ROTATION_16 to 0-15 and facing to horizontals; none are bounded
     * here.
     */
    public static final IntegerProperty POWER = IntegerProperty.create("power");
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing");
    public static final IntegerProperty ROTATION_16 = IntegerProperty.create("rotation");
}
