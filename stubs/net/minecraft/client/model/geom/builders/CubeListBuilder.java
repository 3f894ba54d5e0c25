// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.builders.CubeListBuilder: boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    /** A box in pixels and the texture offset of its box UVs. */
    public record CubeDefinition(float x, float y, float z, float width, float height, float depth, int u, int v) {}

    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        cubes.add(new CubeDefinition(x, y, z, width, height, depth, u, v));
        return this;
    }

    /**
     * The game returns a copy; here, boxes added later also reach parts already added.
     */
    public List<CubeDefinition> getCubes() { return cubes; }
}
