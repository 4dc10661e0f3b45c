/*
 * Builds stock views of a warehouse by scanning every slot of the item handlers the warehouse
 * collects from the level. aggregate folds those slots into one entry per distinct item and
 * components, holding a single-item copy as the prototype and the summed count. display pairs each
 * entry with its reserved count, and freeCount subtracts a reservation from a total. Only the
 * first matching reserved entry is used, so reserved lists are expected to hold one entry per
 * item, as OrderManager.reservedFor produces.
 */
package com.velvaro.delivery;

import com.velvaro.network.packet.StockEntry;
import com.velvaro.network.packet.WarehouseStack;
import com.velvaro.storage.WarehouseArea;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** Computes the player-facing view of a warehouse's stock. */
public final class WarehouseContents {

    private WarehouseContents() {
    }

    /**
     * Aggregated stock of the warehouse with per-item reservation counts. Stacks sharing the same item
     * and components are merged; differing components stay listed apart.
     */
    public static List<StockEntry> display(WarehouseArea warehouse, ServerLevel level, List<WarehouseStack> reserved) {
        List<WarehouseStack> totals = aggregate(warehouse, level);
        List<StockEntry> result = new ArrayList<>(totals.size());
        for (WarehouseStack total : totals) {
            int reservedCount = 0;
            for (WarehouseStack r : reserved) {
                if (ItemStack.isSameItemSameComponents(r.prototype(), total.prototype())) {
                    // An item with no matching reservation keeps a reserved count of zero.
                    reservedCount = r.count();
                    break;
                }
            }
            result.add(new StockEntry(total.prototype(), total.count(), reservedCount));
        }
        return result;
    }

    /**
     * Free count for one item: total stock minus the reserved amount, floored at zero.
     */
    public static int freeCount(List<WarehouseStack> totals, List<WarehouseStack> reserved, ItemStack prototype) {
        // An item missing from the totals counts as zero stock. For example, a total of 10 with 12
        // reserved returns 0, not -2.
        int total = 0;
        for (WarehouseStack t : totals) {
            if (ItemStack.isSameItemSameComponents(t.prototype(), prototype)) {
                total = t.count();
                break;
            }
        }
        int reservedCount = 0;
        for (WarehouseStack r : reserved) {
            if (ItemStack.isSameItemSameComponents(r.prototype(), prototype)) {
                reservedCount = r.count();
                break;
            }
        }
        return Math.max(0, total - reservedCount);
    }

    /**
     * Aggregated stock of the warehouse as owned single-item prototype + total-count pairs.
     */
    public static List<WarehouseStack> aggregate(WarehouseArea warehouse, ServerLevel level) {
        List<ItemStack> prototypes = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (IItemHandler handler : warehouse.collectHandlers(level)) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (stack.isEmpty()) {
                    continue;
                }
                int idx = indexOf(prototypes, stack);
                if (idx >= 0) {
                    // Matching stacks in other slots or containers add to the same total, so 64
                    // and 20 of the same item become one entry of 84.
                    counts.set(idx, counts.get(idx) + stack.getCount());
                } else {
                    // A one-item copy is kept so the prototype does not share the live stack in
                    // the slot.
                    prototypes.add(stack.copyWithCount(1));
                    counts.add(stack.getCount());
                }
            }
        }
        List<WarehouseStack> result = new ArrayList<>(prototypes.size());
        for (int i = 0; i < prototypes.size(); i++) {
            result.add(new WarehouseStack(prototypes.get(i), counts.get(i)));
        }
        return result;
    }

    private static int indexOf(List<ItemStack> prototypes, ItemStack stack) {
        for (int i = 0; i < prototypes.size(); i++) {
            if (ItemStack.isSameItemSameComponents(prototypes.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }
}
