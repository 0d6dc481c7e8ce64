// Stand-in for Minecraft's ListTag, holding compound tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    /**
     * Only compound elements here, unlike Minecraft's ListTag.
     */
    private final List<CompoundTag> list = new ArrayList<>();

    public boolean add(CompoundTag tag) { return list.add(tag); }
    public int size() { return list.size(); }
    public CompoundTag getCompound(int i) { return i >= 0 && i < list.size() ? list.get(i) : new CompoundTag(); }
    @Override public String toString() { return list.toString(); }
}
