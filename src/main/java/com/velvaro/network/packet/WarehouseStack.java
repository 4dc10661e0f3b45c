/*
 * A warehouse stack line that pairs an item prototype with a count. It is encoded as the item,
 * through Bufs, followed by a varint, and decode reads them back in that order.
 */
package com.velvaro.network.packet;

import com.velvaro.network.Bufs;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** One warehouse stack: an item prototype and its total count. */
public record WarehouseStack(ItemStack prototype, int count) {
    public void encode(RegistryFriendlyByteBuf buf) {
        Bufs.writeItem(buf, prototype);
        buf.writeVarInt(count);
    }

    public static WarehouseStack decode(RegistryFriendlyByteBuf buf) {
        ItemStack prototype = Bufs.readItem(buf);
        return new WarehouseStack(prototype, buf.readVarInt());
    }
}
