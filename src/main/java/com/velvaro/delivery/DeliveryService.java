package com.velvaro.delivery;

import com.velvaro.network.packet.WarehouseStack;
import com.velvaro.storage.WarehouseArea;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Moves goods between a warehouse and a drone. Stateless; operates on the handlers of the warehouse
 * it is given.
 */
public final class DeliveryService {

    private DeliveryService() {
    }

    /**
     * Takes the reserved bundle out of the warehouse and returns it as drone cargo. Removes at most
     * what was reserved; anything else stays where it is.
     */
    public static List<ItemStack> extract(WarehouseArea warehouse, ServerLevel level,
                                          List<WarehouseStack> reserved) {
        List<IItemHandler> handlers = warehouse.collectHandlers(level);
        List<ItemStack> cargo = new ArrayList<>();
        for (WarehouseStack request : reserved) {
            int remaining = request.count();
            for (IItemHandler handler : handlers) {
                if (remaining <= 0) {
                    break;
                }
                // Removes from each matching slot until the reserved count is met, so the cargo
                // never holds more than reserved, though it may hold less when stock ran short.
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    if (remaining <= 0) {
                        break;
                    }
                    ItemStack inSlot = handler.getStackInSlot(slot);
                    // Only items whose item and components equal the prototype count toward this
                    // request; a same-item stack with different components is left in place.
                    if (inSlot.isEmpty() || !ItemStack.isSameItemSameComponents(inSlot, request.prototype())) {
                        continue;
                    }
                    // Real extraction, not a simulation: what comes back here has already left the
                    // warehouse.
                    ItemStack extracted = handler.extractItem(slot, remaining, false);
                    if (!extracted.isEmpty()) {
                        remaining -= extracted.getCount();
                        // Merging keeps cargo in as few full stacks as possible, e.g. 40 and 40 of
                        // one item at a limit of 64 become 64 and 16.
                        merge(cargo, extracted);
                    }
                }
            }
        }
        return cargo;
    }

    /** Drops the cargo as item entities above the given position. */
    public static void deposit(ServerLevel level, BlockPos pad, List<ItemStack> cargo) {
        for (ItemStack stack : cargo) {
            // Dropped one block above the pad and centered on it, e.g. pad (10, 64, -3) drops at
            // (10.5, 65.0, -2.5).
            Containers.dropItemStack(level, pad.getX() + 0.5, pad.getY() + 1.0, pad.getZ() + 0.5, stack);
        }
    }

    private static void merge(List<ItemStack> cargo, ItemStack stack) {
        for (ItemStack existing : cargo) {
            // Only stacks of the same item and components with room left take more; full ones are
            // skipped.
            if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(move);
                stack.shrink(move);
                if (stack.isEmpty()) {
                    return;
                }
            }
        }
        // Whatever did not fit, possibly a part of the input that was shrunk, becomes a new cargo
        // entry.
        cargo.add(stack);
    }
}
