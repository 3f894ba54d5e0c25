// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ListTag: an NBT list.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Mixed element types are accepted here; Minecraft's ListTag rejects a tag of another type.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
