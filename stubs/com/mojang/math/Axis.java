// Stand-in for Minecraft 1.21.1's com.mojang.math.Axis: a rotation about a unit axis, on joml.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = r -> new Quaternionf().rotationX(r);
    Axis YP = r -> new Quaternionf().rotationY(r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
