package com.ixririo.betterbanners.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixririo.betterbanners.component.BannerCut;
import com.ixririo.betterbanners.component.CanvasData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix4f;

/**
 * Generates and renders flat quads for the cut edges of a 3D banner, placed
 * where a solid pixel borders a transparent or cut-away one.
 */
public class BannerGeometryRenderer {

    // Banner cloth depth bounds (Z front is -0.125, Z back is -0.0625)
    private static final float Z_FRONT = -0.125f;
    private static final float Z_BACK = -0.0625f;

    // Left X bound is -0.625, dimensions 1.25 wide, 2.5 high
    private static final float X_START = -0.625f;
    private static final float TOTAL_W = 1.25f;
    private static final float TOTAL_H = 2.5f;

    public record Quad(
            float x0, float y0, float z0, float u0, float v0,
            float x1, float y1, float z1, float u1, float v1,
            float x2, float y2, float z2, float u2, float v2,
            float x3, float y3, float z3, float u3, float v3,
            float nx, float ny, float nz) {}

    /**
     * Entries are never removed, so every distinct canvas, frame and cut combination stays cached
     * for the life of the process.
     */
    private static final Map<List<?>, CutMesh> MESH_CACHE = new ConcurrentHashMap<>();
    /** The same for flags, whose meshes are built from the turned canvas. */
    private static final Map<List<?>, CutMesh> FLAG_MESH_CACHE = new ConcurrentHashMap<>();

    public static class CutMesh {
        private final List<Quad> quads;

        public CutMesh(List<Quad> quads) {
            this.quads = quads;
        }

        /**
         * Every vertex is white and fully opaque, so edge colour comes only from the texture
         * sampled at the quad's UVs.
         */
        public void render(Matrix4f m, VertexConsumer c, int light, int ov) {
            for (int i = 0; i < quads.size(); i++) {
                Quad q = quads.get(i);
                c.addVertex(m, q.x0, q.y0, q.z0).setColor(255, 255, 255, 255).setUv(q.u0, q.v0).setOverlay(ov).setLight(light).setNormal(q.nx, q.ny, q.nz);
                c.addVertex(m, q.x1, q.y1, q.z1).setColor(255, 255, 255, 255).setUv(q.u1, q.v1).setOverlay(ov).setLight(light).setNormal(q.nx, q.ny, q.nz);
                c.addVertex(m, q.x2, q.y2, q.z2).setColor(255, 255, 255, 255).setUv(q.u2, q.v2).setOverlay(ov).setLight(light).setNormal(q.nx, q.ny, q.nz);
                c.addVertex(m, q.x3, q.y3, q.z3).setColor(255, 255, 255, 255).setUv(q.u3, q.v3).setOverlay(ov).setLight(light).setNormal(q.nx, q.ny, q.nz);
            }
        }
    }

    /**
     * Renders the cached edge quads for the given canvas, cut and frame, building them on first use.
     */
    public static void renderCutBorders(PoseStack poseStack, VertexConsumer consumer,
                                       CanvasData canvas, BannerCut cut, int frame, int packedLight, int packedOverlay) {
        // A missing canvas or consumer draws nothing instead of throwing.
        if (canvas == null || consumer == null) return;

        // A null cut shares key slot 0 with the first enum constant, RECTANGLE, which builds the
        // same mesh.
        int cutKey = (cut != null) ? cut.ordinal() : 0;
        // The key holds the canvas itself, which compares its pixels by value, with the frame and
        // the cut, so a new canvas object with the same pixels finds its mesh again.
        List<?> key = List.of(canvas, frame, cutKey);

        CutMesh mesh = MESH_CACHE.computeIfAbsent(key, k -> buildCutMesh(canvas, cut, frame, cut != null && cut != BannerCut.RECTANGLE));

        if (mesh != null) {
            Matrix4f matrix = poseStack.last().pose();
            mesh.render(matrix, consumer, packedLight, packedOverlay);
        }
    }

    /**
     * Renders the cut edges of a flag. Its cloth texture holds the canvas turned a quarter, cut in
     * canvas space (BannerTextureManager's flag layout), so the mesh is built from the cloth's own
     * pixels: cloth column x shows canvas row h - 1 - x, cloth row y shows canvas column y.
     */
    public static void renderFlagCutBorders(PoseStack poseStack, VertexConsumer consumer,
                                            CanvasData canvas, BannerCut cut, int frame, int packedLight, int packedOverlay) {
        List<?> key = List.of(canvas, frame, cut != null ? cut.ordinal() : 0);
        FLAG_MESH_CACHE.computeIfAbsent(key, k -> {
            int w = canvas.width(), h = canvas.height();
            int[] pixels = canvas.getFramePixels(frame);
            int[] cloth = new int[w * h];
            for (int y = 0; y < w; y++) {
                for (int x = 0; x < h; x++) {
                    int cy = h - 1 - x;
                    boolean inside = cut == null || cut.isInside((y + 0.5) / w, (cy + 0.5) / h);
                    cloth[y * h + x] = inside ? pixels[cy * w + y] : 0;
                }
            }
            return buildCutMesh(new CanvasData(canvas.resolutionTier(), h, w, cloth), null, 0,
                    cut != null && cut != BannerCut.RECTANGLE);
        }).render(poseStack.last().pose(), consumer, packedLight, packedOverlay);
    }

    /** openBottom: the last row gets bottom edges, as for a cut the cloth texture leaves no bottom strip for. */
    private static CutMesh buildCutMesh(CanvasData canvas, BannerCut cut, int frame, boolean openBottom) {
        int w = canvas.width();
        int h = canvas.height();
        int[] pixels = canvas.getFramePixels(frame);

        // Missing or short pixel data is cached as an empty mesh, so that key keeps drawing
        // nothing.
        if (pixels == null || pixels.length < w * h) return new CutMesh(List.of());

        // For example, a 16x32 canvas gives pixel cells of 0.078125 by 0.078125.
        float pixelW = TOTAL_W / w;
        float pixelH = TOTAL_H / h;
        List<Quad> quads = new ArrayList<>();

        // Top borders: solid pixel with an empty pixel above it
        for (int y = 1; y < h; y++) {
            int xStart = -1;
            // Looping to x == w makes the final column act as a run terminator, so a run touching
            // the right side still gets emitted.
            for (int x = 0; x <= w; x++) {
                boolean edge = (x < w) && isSolid(pixels, w, h, cut, x, y) && !isSolid(pixels, w, h, cut, x, y - 1);
                if (edge) {
                    if (xStart == -1) xStart = x;
                } else if (xStart != -1) {
                    emitHorizQuad(quads, xStart, x, y, true, pixelW, pixelH, w, h);
                    xStart = -1;
                }
            }
        }

        // Bottom borders: solid pixel with an empty pixel below it; the last row only for non-rectangular cuts
        for (int y = 0; y < h; y++) {
            int xStart = -1;
            for (int x = 0; x <= w; x++) {
                boolean edge = (x < w) && isSolid(pixels, w, h, cut, x, y) &&
                        (y < h - 1 ? !isSolid(pixels, w, h, cut, x, y + 1) : openBottom);
                if (edge) {
                    if (xStart == -1) xStart = x;
                } else if (xStart != -1) {
                    emitHorizQuad(quads, xStart, x, y, false, pixelW, pixelH, w, h);
                    xStart = -1;
                }
            }
        }

        // Left borders
        for (int x = 1; x < w; x++) {
            int yStart = -1;
            for (int y = 0; y <= h; y++) {
                boolean edge = (y < h) && isSolid(pixels, w, h, cut, x, y) && !isSolid(pixels, w, h, cut, x - 1, y);
                if (edge) {
                    if (yStart == -1) yStart = y;
                } else if (yStart != -1) {
                    emitVertQuad(quads, x, yStart, y, true, pixelW, pixelH, w, h);
                    yStart = -1;
                }
            }
        }

        // Right borders
        for (int x = 0; x < w - 1; x++) {
            int yStart = -1;
            for (int y = 0; y <= h; y++) {
                boolean edge = (y < h) && isSolid(pixels, w, h, cut, x, y) && !isSolid(pixels, w, h, cut, x + 1, y);
                if (edge) {
                    if (yStart == -1) yStart = y;
                } else if (yStart != -1) {
                    emitVertQuad(quads, x, yStart, y, false, pixelW, pixelH, w, h);
                    yStart = -1;
                }
            }
        }

        return new CutMesh(quads);
    }

    private static boolean isSolid(int[] pixels, int w, int h, BannerCut cut, int x, int y) {
        if (x < 0 || x >= w || y < 0 || y >= h) return false;
        if (cut != null) {
            // The cut is tested at the pixel centre in 0..1 space; for x=0, w=16 that is 0.03125.
            double nx = (x + 0.5) / w;
            double ny = (y + 0.5) / h;
            if (!cut.isInside(nx, ny)) return false;
        }
        int argb = pixels[y * w + x];
        // Any pixel with alpha of 10 or below counts as empty.
        return (argb >>> 24) > 10; // Alpha-threshold cutoff
    }

    private static void emitHorizQuad(List<Quad> quads, int xStart, int xEnd, int y, boolean isTop,
                                      float pw, float ph, int w, int h) {
        float x0 = X_START + xStart * pw;
        float x1 = X_START + xEnd * pw;
        float yPos = isTop ? (y * ph) : ((y + 1) * ph);

        // UVs select a 20x40 area offset by 1 on a 64x64 texture. For xStart=0, w=16 this gives
        // (1+0.625)/64.
        float u0 = (1.0f + (xStart + 0.5f) / w * 20.0f) / 64.0f;
        // Samples the centre of the run's last pixel, so a one-pixel run has u1 equal to u0.
        float u1 = (1.0f + (Math.max(xStart, xEnd - 1) + 0.5f) / w * 20.0f) / 64.0f;
        float v = (1.0f + (y + 0.5f) / h * 40.0f) / 64.0f;

        // Vertex order differs between top and bottom faces so each winds toward its own normal.
        if (isTop) {
            quads.add(new Quad(
                    x1, yPos, Z_BACK, u1, v,
                    x0, yPos, Z_BACK, u0, v,
                    x0, yPos, Z_FRONT, u0, v,
                    x1, yPos, Z_FRONT, u1, v,
                    0, -1, 0));
        } else {
            quads.add(new Quad(
                    x1, yPos, Z_FRONT, u1, v,
                    x0, yPos, Z_FRONT, u0, v,
                    x0, yPos, Z_BACK, u0, v,
                    x1, yPos, Z_BACK, u1, v,
                    0, 1, 0));
        }
    }

    private static void emitVertQuad(List<Quad> quads, int x, int yStart, int yEnd, boolean isLeft,
                                     float pw, float ph, int w, int h) {
        // A right face sits on the far side of its pixel, at x+1.
        float xPos = isLeft ? (X_START + x * pw) : (X_START + (x + 1) * pw);
        float y0 = yStart * ph;
        float y1 = yEnd * ph;

        float u = (1.0f + (x + 0.5f) / w * 20.0f) / 64.0f;
        float v0 = (1.0f + (yStart + 0.5f) / h * 40.0f) / 64.0f;
        float v1 = (1.0f + (Math.max(yStart, yEnd - 1) + 0.5f) / h * 40.0f) / 64.0f;

        if (isLeft) {
            quads.add(new Quad(
                    xPos, y0, Z_BACK, u, v0,
                    xPos, y0, Z_FRONT, u, v0,
                    xPos, y1, Z_FRONT, u, v1,
                    xPos, y1, Z_BACK, u, v1,
                    -1, 0, 0));
        } else {
            quads.add(new Quad(
                    xPos, y0, Z_FRONT, u, v0,
                    xPos, y0, Z_BACK, u, v0,
                    xPos, y1, Z_BACK, u, v1,
                    xPos, y1, Z_FRONT, u, v1,
                    1, 0, 0));
        }
    }
}
