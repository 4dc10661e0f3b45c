// Stand-in for Minecraft's NBT Tag (not the real class): the tag types the mod and the host store.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_BYTE -> new ValueTag(id, in.readByte());
            case TAG_INT -> new ValueTag(id, in.readInt());
            case TAG_LONG -> new ValueTag(id, in.readLong());
            case TAG_DOUBLE -> new ValueTag(id, in.readDouble());
            case TAG_STRING -> new ValueTag(id, in.readUTF());
            case TAG_INT_ARRAY -> {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                yield new ValueTag(id, values);
            }
            case TAG_LIST -> ListTag.readBody(in);
            case TAG_COMPOUND -> CompoundTag.readBody(in);
            // Ids 0, 2, 5, 7 and 12 (end, short, float, byte array, long array) throw IOException
            // in this stub, while Minecraft reads all of those tag types.
            default -> throw new IOException("Unknown tag type " + id);
        };
    }

    /** A tag that holds one plain value. */
    record ValueTag(byte id, Object value) implements Tag {
        @Override
        public byte getId() { return id; }

        @Override
        public Tag copy() { return value instanceof int[] a ? new ValueTag(id, a.clone()) : this; }

        @Override
        public void write(DataOutput out) throws IOException {
            switch (id) {
                case TAG_BYTE -> out.writeByte((Byte) value);
                case TAG_INT -> out.writeInt((Integer) value);
                case TAG_LONG -> out.writeLong((Long) value);
                case TAG_DOUBLE -> out.writeDouble((Double) value);
                case TAG_STRING -> out.writeUTF((String) value);
                case TAG_INT_ARRAY -> {
                    int[] a = (int[]) value;
                    out.writeInt(a.length);
                    for (int v : a) out.writeInt(v);
                }
                default -> throw new IOException("Unknown tag type " + id);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ValueTag v && v.id == id
                    && (value instanceof int[] a ? v.value instanceof int[] b && java.util.Arrays.equals(a, b) : value.equals(v.value));
        }

        @Override
        public int hashCode() { return value instanceof int[] a ? java.util.Arrays.hashCode(a) : value.hashCode(); }
    }
}
