/*
 * Static helpers that move item stacks, singly or as lists, through a registry-aware buffer with
 * the optional item-stack codec, which also carries empty stacks. A list goes out as a var-int
 * count followed by each stack in list order, and reading consumes them in that same order.
 */
package com.velvaro.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public final class Bufs {
    private Bufs() {}

    public static void writeItem(RegistryFriendlyByteBuf buf, ItemStack stack) {
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
    }

    public static ItemStack readItem(RegistryFriendlyByteBuf buf) {
        return ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
    }

    public static void writeItems(RegistryFriendlyByteBuf buf, List<ItemStack> stacks) {
        // The count goes first so readItems knows how many stacks to decode; an empty list writes
        // only a zero.
        buf.writeVarInt(stacks.size());
        for (ItemStack stack : stacks) {
            writeItem(buf, stack);
        }
    }

    public static List<ItemStack> readItems(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<ItemStack> stacks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            stacks.add(readItem(buf));
        }
        return stacks;
    }
}
