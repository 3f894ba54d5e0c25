// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.builders.PartDefinition: a named tree of box lists and poses, baked into ModelParts.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/**
 * Builds a tree of parts with their boxes and pose; bake converts children first, keeping
 * insertion order, then sets the pose.
 */
public class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
        children.put(name, child);
        return child;
    }

    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(cubes.stream().map(c -> new ModelPart.Cube(c.x(), c.y(), c.z(), c.width(), c.height(),
                c.depth(), c.u(), c.v(), texWidth, texHeight)).toList(), baked);
        part.setPose(pose);
        return part;
    }
}
