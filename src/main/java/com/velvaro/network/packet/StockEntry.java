package com.velvaro.network.packet;

import com.velvaro.network.Bufs;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/**
 * One aggregated stock line for the warehouse browse view: a prototype, its {@code total} count,
 * and the amount {@code reserved}. {@link #free()} is the unreserved remainder, never negative.
 */
public record StockEntry(ItemStack prototype, int total, int reserved) {
    /**
     * Clamped so over-reservation shows 0 free; for example total 5 and reserved 8 gives 0, not
     * -3.
     */
    public int free() {
        return Math.max(0, total - reserved);
    }

    /**
     * Field order is item, total, reserved; decode reads them in exactly this order.
     */
    public void encode(RegistryFriendlyByteBuf buf) {
        Bufs.writeItem(buf, prototype);
        buf.writeVarInt(total);
        buf.writeVarInt(reserved);
    }

    public static StockEntry decode(RegistryFriendlyByteBuf buf) {
        ItemStack prototype = Bufs.readItem(buf);
        return new StockEntry(prototype, buf.readVarInt(), buf.readVarInt());
    }
}
