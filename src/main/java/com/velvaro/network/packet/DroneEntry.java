/*
 * A drone's UUID, name and busy and selected flags, written and read in the same order. The name
 * is capped at 32 characters when encoding and when decoding.
 */
package com.velvaro.network.packet;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;

public record DroneEntry(UUID id, String name, boolean busy, boolean selected) {
    public void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(id);
        buf.writeUtf(name, 32);
        buf.writeBoolean(busy);
        buf.writeBoolean(selected);
    }

    public static DroneEntry decode(RegistryFriendlyByteBuf buf) {
        return new DroneEntry(buf.readUUID(), buf.readUtf(32), buf.readBoolean(), buf.readBoolean());
    }
}
