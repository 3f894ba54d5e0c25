// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelPart: a posed tree of boxes; render sends each box face as a quad to the consumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ModelPart {
    /** An axis-aligned box in pixels with box UVs from its texture offset (u, v), over a texture of texW x texH. */
    public record Cube(float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ,
                       int u, int v, float texW, float texH) {
        void render(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            float x0 = minX / 16f, y0 = minY / 16f, z0 = minZ / 16f;
            float x1 = (minX + sizeX) / 16f, y1 = (minY + sizeY) / 16f, z1 = (minZ + sizeZ) / 16f;
            float dx = sizeX, dy = sizeY, dz = sizeZ;
            // Each face: four corners (x, y, z), its UV rectangle (u0, v0, u1, v1) and its normal.
            face(pose, consumer, light, overlay, color, new float[]{x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0},
                    u + dz, v + dz, u + dz + dx, v + dz + dy, 0, 0, -1); // north: the front
            face(pose, consumer, light, overlay, color, new float[]{x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1},
                    u + dz + dx + dz, v + dz, u + dz + dx + dz + dx, v + dz + dy, 0, 0, 1); // south: the back
            face(pose, consumer, light, overlay, color, new float[]{x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0},
                    u, v + dz, u + dz, v + dz + dy, -1, 0, 0); // west
            face(pose, consumer, light, overlay, color, new float[]{x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1},
                    u + dz + dx, v + dz, u + dz + dx + dz, v + dz + dy, 1, 0, 0); // east
            face(pose, consumer, light, overlay, color, new float[]{x1, y0, z1, x0, y0, z1, x0, y0, z0, x1, y0, z0},
                    u + dz, v, u + dz + dx, v + dz, 0, -1, 0); // top (y grows downward in model space)
            face(pose, consumer, light, overlay, color, new float[]{x0, y1, z0, x1, y1, z0, x1, y1, z1, x0, y1, z1},
                    u + dz + dx, v, u + dz + dx + dx, v + dz, 0, 1, 0); // bottom
        }

        private void face(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color, float[] p,
                          float u0, float v0, float u1, float v1, float nx, float ny, float nz) {
            Matrix4f m = pose.pose();
            Vector3f n = pose.normal().transform(new Vector3f(nx, ny, nz));
            float[][] uv = {{u1, v0}, {u0, v0}, {u0, v1}, {u1, v1}};
            for (int i = 0; i < 4; i++) {
                consumer.addVertex(m, p[i * 3], p[i * 3 + 1], p[i * 3 + 2])
                        .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, (color >>> 24) & 0xFF)
                        .setUv(uv[i][0] / texW, uv[i][1] / texH)
                        .setOverlay(overlay).setLight(light).setNormal(n.x, n.y, n.z);
            }
        }
    }

    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void setPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
    }

    /** Moves to the pivot (pixels to blocks) and turns by z, then y, then x, as parts are posed. */
    public void translateAndRotate(PoseStack poseStack) {
        // This stub has no part scale; the game also scales by xScale, yScale and zScale when any
        // differs from 1.
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        render(poseStack, consumer, light, overlay, 0xFFFFFFFF);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (Cube cube : cubes) cube.render(poseStack.last(), consumer, light, overlay, color);
        for (ModelPart child : children.values()) child.render(poseStack, consumer, light, overlay, color);
        poseStack.popPose();
    }
}
