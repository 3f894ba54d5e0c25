// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.PoseStack: a stack of joml matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.addLast(new Pose(new Matrix4f(), new Matrix3f())); }

    public Pose last() { return stack.getLast(); }

    public void pushPose() {
        Pose p = last();
        stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("popPose on an empty PoseStack");
        stack.removeLast();
    }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        // A non-uniform scale only flips the normal matrix by sign here, while the game scales it
        // by the reciprocals 1/x, 1/y and 1/z.
        if (x != 0 && y != 0 && z != 0) last().normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
    }

    public void mulPose(Quaternionf q) {
        last().pose.rotate(q);
        last().normal.rotate(q);
    }
}
