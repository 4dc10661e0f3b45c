// Stand-in for Minecraft's UUIDUtil (not the real class): UUID codecs for data components.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = new Codec<>() {
        @Override
        public void write(CompoundTag tag, String key, UUID value) { tag.putUUID(key, value); }

        // A missing or malformed value reads as null here, while Minecraft's codec reports a
        // decode error.
        @Override
        public UUID read(CompoundTag tag, String key) { return tag.hasUUID(key) ? tag.getUUID(key) : null; }
    };

    public static final StreamCodec<FriendlyByteBuf, UUID> STREAM_CODEC =
            StreamCodec.ofMember((id, buf) -> buf.writeUUID(id), FriendlyByteBuf::readUUID);

    private UUIDUtil() {}
}
