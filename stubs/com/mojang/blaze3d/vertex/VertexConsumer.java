// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexConsumer: the vertex builder calls the mod makes.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int r, int g, int b, int a);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setOverlay(int overlay);
    VertexConsumer setLight(int light);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x, v.y, v.z);
    }
}
