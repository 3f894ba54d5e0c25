// Stand-in for Minecraft 1.21.1's net.minecraft.core.Direction: the six directions, with their axis and 2D (horizontal) index.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int stepX, stepY, stepZ, data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    /** The yaw of a horizontal direction: SOUTH 0, WEST 90, NORTH 180, EAST 270. */
    public float toYRot() {
        return (data2d & 3) * 90;
    }

    public int get2DDataValue() {
        return data2d;
    }

    /** 0 south, 1 west, 2 north, 3 east, wrapping. */
    public static Direction from2DDataValue(int value) {
        // Negative values differ from the game: floorMod maps -1 to EAST, where the game's
        // absolute remainder gives WEST.
        return new Direction[]{SOUTH, WEST, NORTH, EAST}[Math.floorMod(value, 4)];
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    public Direction getCounterClockWise() {
        // UP and DOWN give NORTH here (-1 + 3 = 2), where the game throws IllegalStateException.
        return from2DDataValue(data2d + 3);
    }

    public enum Axis {
        X, Y, Z;

        public boolean isVertical() {
            return this == Y;
        }

        public boolean isHorizontal() {
            return this != Y;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        @Override
        public Iterator<Direction> iterator() {
            return List.of(NORTH, EAST, SOUTH, WEST).iterator();
        }
    }
}
