// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource: BufferSource keeps, per render type, every vertex it is given.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** One vertex as it was built: position, colour, UV, overlay, light and normal. */
    final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int r = 255, g = 255, b = 255, a = 255, overlay, light;
    }

    /** A consumer that keeps the vertices it is given. */
    final class RecordingConsumer implements VertexConsumer {
        public final List<Vertex> vertices = new ArrayList<>();

        private Vertex last() { return vertices.get(vertices.size() - 1); }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            Vertex v = new Vertex();
            v.x = x; v.y = y; v.z = z;
            vertices.add(v);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            Vertex v = last();
            v.r = r; v.g = g; v.b = b; v.a = a;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) { last().u = u; last().v = v; return this; }

        @Override
        public VertexConsumer setOverlay(int overlay) { last().overlay = overlay; return this; }

        @Override
        public VertexConsumer setLight(int light) { last().light = light; return this; }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            Vertex v = last();
            v.nx = x; v.ny = y; v.nz = z;
            return this;
        }
    }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, RecordingConsumer> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, t -> new RecordingConsumer());
        }

        /** The render types asked for so far, with the vertices each received. */
        public Map<RenderType, RecordingConsumer> getBuffers() { return buffers; }

        /**
         * Unlike the game, which draws and clears the batched buffers, this keeps every vertex.
         */
        public void endBatch() {}
    }
}
