// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.Vec3: a point.
package net.minecraft.world.phys;

public class Vec3 {
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(Vec3 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
