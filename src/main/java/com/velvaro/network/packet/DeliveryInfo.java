/*
 * Holds one delivery row with matching encode and decode methods. encode writes every field in
 * declaration order and decode reads them back in that order straight into the constructor.
 */
package com.velvaro.network.packet;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Per-delivery row for the outgoing list; eta is in seconds.
 */
public record DeliveryInfo(
        int droneIndex,
        String name,
        String targetName,
        boolean inbound,
        int originX, int originZ,
        int targetX, int targetZ,
        double droneX, double droneZ,
        int eta
) {
    public void encode(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(droneIndex);
        // The 32-character limit holds on both sides. writeUtf throws when a name is longer, and
        // readUtf rejects one, so names must be cut down before a row is built.
        buf.writeUtf(name, 32);
        buf.writeUtf(targetName, 32);
        buf.writeBoolean(inbound);
        // Block coordinates go out as var-ints, and negative values take the full five bytes. The
        // drone position uses doubles to keep its fractional part.
        buf.writeVarInt(originX);
        buf.writeVarInt(originZ);
        buf.writeVarInt(targetX);
        buf.writeVarInt(targetZ);
        buf.writeDouble(droneX);
        buf.writeDouble(droneZ);
        buf.writeVarInt(eta);
    }

    public static DeliveryInfo decode(RegistryFriendlyByteBuf buf) {
        return new DeliveryInfo(
                buf.readVarInt(),
                buf.readUtf(32),
                buf.readUtf(32),
                buf.readBoolean(),
                buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(),
                buf.readDouble(), buf.readDouble(),
                buf.readVarInt()
        );
    }
}
