/*
 * Routes a drone's item stack into the block entity at a position: canReceive accepts a Container
 * or an ITEM_HANDLER capability, while insertInto tries the capability first through
 * ItemHandlerHelper and falls back to the two-pass insertIntoContainer, returning whatever could
 * not be placed.
 */
package com.velvaro.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Helpers for dropping items into a target block.
 */
public final class DeliveryUtil {

    private DeliveryUtil() {}

    /** Returns true if {@code pos} contains something a drone can deliver into. */
    public static boolean canReceive(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return false;
        if (be instanceof Container) return true;
        // The null side asks for the capability without a face; a Container is accepted above even
        // if it does not expose the capability.
        return be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).isPresent();
    }

    /**
     * Attempts to insert {@code stack} into the inventory at {@code pos}.
     * Returns the remainder (empty stack if everything was inserted).
     */
    public static ItemStack insertInto(Level level, BlockPos pos, ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        BlockEntity be = level.m_7702_(pos);
        // With no block entity nothing is inserted and the whole stack comes back as the
        // remainder.
        if (be == null) return stack.m_41777_();

        // Prefer the item-handler capability over the plain Container fallback
        IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        // The capability path wins even when the block entity is also a Container, so
        // insertIntoContainer runs only for block entities without the capability.
        if (handler != null) {
            return ItemHandlerHelper.insertItemStacked(handler, stack.m_41777_(), false);
        }

        if (be instanceof Container container) {
            return insertIntoContainer(container, stack);
        }
        // Neither a capability nor a Container: nothing is accepted, so the full stack is the
        // remainder.
        return stack.m_41777_();
    }

    /**
     * Manual insertion for plain {@link Container}s. Two passes:
     *   1. place into empty slots
     *   2. merge into existing stacks of the same item and tags
     * Both passes are capped by the container's and the item's max stack size.
     */
    public static ItemStack insertIntoContainer(Container container, ItemStack stack) {
        ItemStack remaining = stack.m_41777_();
        // Both loops stop once remaining passes m_41619_, so a fully placed stack exits early;
        // slots rejected by m_7013_ are skipped in both passes.
        for (int pass = 0; pass < 2 && !remaining.m_41619_(); pass++) {
            for (int i = 0; i < container.m_6643_() && !remaining.m_41619_(); i++) {
                if (!container.m_7013_(i, remaining)) continue;
                ItemStack existing = container.m_8020_(i);
                if (pass == 0) {
                    if (!existing.m_41619_()) continue;
                    // Example: a container limit of 64 and an item limit of 16 give limit 16, so
                    // with 40 remaining one slot takes eat = 16 and 24 are left for later slots.
                    int limit = Math.min(container.m_6893_(), remaining.m_41741_());
                    int eat = Math.min(limit, remaining.m_41613_());
                    if (eat > 0) {
                        ItemStack inserted = remaining.m_41777_();
                        inserted.m_41764_(eat);
                        container.m_6836_(i, inserted);
                        remaining.m_41774_(eat);
                        container.m_6596_();
                    }
                } else {
                    if (existing.m_41619_()) continue;
                    if (!ItemStack.m_150942_(existing, remaining)) continue;
                    int limit = Math.min(container.m_6893_(), existing.m_41741_());
                    // space is zero or negative when a slot already holds at least limit items,
                    // and such slots are skipped; with limit 64 and 60 existing, space is 4, so at
                    // most 4 merge.
                    int space = limit - existing.m_41613_();
                    if (space <= 0) continue;
                    int eat = Math.min(space, remaining.m_41613_());
                    existing.m_41769_(eat);
                    remaining.m_41774_(eat);
                    container.m_6596_();
                }
            }
        }
        return remaining;
    }
}
