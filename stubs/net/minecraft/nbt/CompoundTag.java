// Stand-in for Minecraft's CompoundTag: named values with the game's typed getters (a missing or mistyped key reads as 0, false or empty).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Tag tag) { values.put(key, tag); }
    public void putInt(String key, int v) { values.put(key, v); }
    public void putBoolean(String key, boolean v) { values.put(key, v); }
    public void putUUID(String key, UUID v) { values.put(key, v); }
    /**
     * Arrays are copied in and out here; Minecraft's tag shares the caller's array.
     */
    public void putByteArray(String key, byte[] v) { values.put(key, v.clone()); }

    public boolean contains(String key) { return values.containsKey(key); }
    public Set<String> getAllKeys() { return values.keySet(); }
    public void remove(String key) { values.remove(key); }

    public int getInt(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean b && b; }
    public byte[] getByteArray(String key) { return values.get(key) instanceof byte[] b ? b.clone() : new byte[0]; }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public UUID getUUID(String key) {
        if (values.get(key) instanceof UUID id) return id;
        throw new IllegalArgumentException("Expected UUID under " + key);
    }

    /** The list under key when its elements are of the given tag type (10 = compound), else an empty list. */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag l && (l.size() == 0 || type == TAG_COMPOUND) ? l : new ListTag();
    }

    @Override public String toString() { return values.toString(); }
}
