// Stand-in for Minecraft's CompoundTag (not the real class): named tags, missing keys read as 0, "" or empty.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public boolean contains(String key) { return tags.containsKey(key); }

    /**
     * Type 99 matches nothing here, where Minecraft treats it as any number type.
     */
    public boolean contains(String key, int type) { return tags.containsKey(key) && tags.get(key).getId() == type; }

    public Tag get(String key) { return tags.get(key); }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void remove(String key) { tags.remove(key); }

    public boolean isEmpty() { return tags.isEmpty(); }

    private Object value(String key, byte type) {
        Tag t = tags.get(key);
        return t instanceof ValueTag v && v.id() == type ? v.value() : null;
    }

    public void putString(String key, String v) { tags.put(key, new ValueTag(TAG_STRING, v)); }

    public String getString(String key) { Object v = value(key, TAG_STRING); return v == null ? "" : (String) v; }

    public void putInt(String key, int v) { tags.put(key, new ValueTag(TAG_INT, v)); }

    /**
     * Only an int tag reads back here, while Minecraft's getInt also converts other number tags,
     * which give 0 here.
     */
    public int getInt(String key) { Object v = value(key, TAG_INT); return v == null ? 0 : (Integer) v; }

    public void putLong(String key, long v) { tags.put(key, new ValueTag(TAG_LONG, v)); }

    public long getLong(String key) { Object v = value(key, TAG_LONG); return v == null ? 0L : (Long) v; }

    public void putDouble(String key, double v) { tags.put(key, new ValueTag(TAG_DOUBLE, v)); }

    public double getDouble(String key) { Object v = value(key, TAG_DOUBLE); return v == null ? 0.0 : (Double) v; }

    /**
     * A float is stored as a double tag here, so its type id is that of a double, while Minecraft
     * writes a float tag.
     */
    public void putFloat(String key, float v) { putDouble(key, v); }

    public float getFloat(String key) { return (float) getDouble(key); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    public boolean hasUUID(String key) {
        return value(key, TAG_INT_ARRAY) instanceof int[] a && a.length == 4;
    }

    public UUID getUUID(String key) {
        int[] a = (int[]) value(key, TAG_INT_ARRAY);
        if (a == null || a.length != 4) throw new IllegalArgumentException("No UUID under " + key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType) ? l : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    static CompoundTag readBody(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        for (byte id = in.readByte(); id != TAG_END; id = in.readByte()) {
            String key = in.readUTF();
            c.tags.put(key, Tag.read(id, in));
        }
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * Prints the map here, not Minecraft's SNBT text.
     */
    @Override
    public String toString() { return tags.toString(); }
}
