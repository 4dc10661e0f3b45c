// Stand-in for Minecraft's FriendlyByteBuf (not the real class): a growable byte buffer with the
// game's wire layouts (VarInt, length-capped UTF-8, packed block positions).
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private static final int DEFAULT_MAX_STRING = 32767;
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void ensure(int n) {
        if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
    }

    public FriendlyByteBuf writeByte(int b) {
        ensure(1);
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return data[readerIndex++];
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /**
     * Returns a copied byte[]; the Netty ByteBuf.readBytes(int) that Minecraft's buffer inherits
     * returns a ByteBuf instead.
     */
    public byte[] readBytes(int n) {
        if (n < 0 || readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + n);
        readerIndex += n;
        return out;
    }

    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int v) { return writeBytes(ByteBuffer.allocate(4).putInt(v).array()); }

    public int readInt() { return ByteBuffer.wrap(readBytes(4)).getInt(); }

    public FriendlyByteBuf writeLong(long v) { return writeBytes(ByteBuffer.allocate(8).putLong(v).array()); }

    public long readLong() { return ByteBuffer.wrap(readBytes(8)).getLong(); }

    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, DEFAULT_MAX_STRING); }

    /** Throws when the string has more than maxLength characters, as the game does. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) {
            // Throws IllegalArgumentException here; Minecraft throws Netty's EncoderException, so
            // code that catches only EncoderException misses this one.
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public String readUtf() { return readUtf(DEFAULT_MAX_STRING); }

    public String readUtf(int maxLength) {
        int len = readVarInt();
        // Both length checks throw IllegalArgumentException in this stub; Minecraft throws Netty's
        // DecoderException for an over-long string.
        if (len > maxLength * 3 || len < 0) throw new IllegalArgumentException("String too long: " + len + " bytes");
        String s = new String(readBytes(len), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { return writeLong(pos.asLong()); }

    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }

    public FriendlyByteBuf writeResourceKey(ResourceKey<?> key) { return writeResourceLocation(key.location()); }

    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registry) {
        return ResourceKey.create(registry, readResourceLocation());
    }
}
