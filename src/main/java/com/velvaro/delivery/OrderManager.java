/*
 * Keeps the delivery orders in memory in a map keyed by order id. They are persisted as one
 * SavedData entry on the overworld, so every dimension shares a single registry. get loads or
 * creates that instance. createOrder and removeOrder mark it dirty so that save writes it out, and
 * load rebuilds the map from the same Orders list. The query methods scan all orders and consider
 * only those not yet DELIVERED. reservedFor sums the reserved stacks of those orders for one
 * warehouse.
 */
package com.velvaro.delivery;

import com.velvaro.network.packet.WarehouseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent registry of delivery orders, stored with the overworld's saved data.
 */
public class OrderManager extends SavedData {

    private static final String DATA_NAME = "velvaro_orders";

    private final Map<UUID, Order> orders = new HashMap<>();

    /**
     * computeIfAbsent returns the cached instance. On first access it reads it from disk through
     * load, or builds an empty manager with the no-argument constructor when nothing is saved.
     */
    public static OrderManager get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(OrderManager::new, OrderManager::load, null),
                DATA_NAME);
    }

    public Order createOrder(UUID owner, UUID originTerminalId, UUID targetTerminalId, UUID warehouseId,
                             ResourceKey<Level> dimension, List<WarehouseStack> reserved, long createdTick) {
        // The random id is both the order's identity and its map key. The new order starts as
        // CREATED with no drone assigned.
        UUID id = UUID.randomUUID();
        Order order = new Order(id, owner, originTerminalId, targetTerminalId, warehouseId, dimension, reserved,
                Order.Status.CREATED, createdTick);
        orders.put(id, order);
        setDirty();
        return order;
    }

    public Order getOrder(UUID orderId) {
        return orders.get(orderId);
    }

    /** Active (non-delivered) order originating at the given terminal, or null. */
    public Order getActiveOrderForOrigin(UUID originTerminalId) {
        for (Order o : orders.values()) {
            if (o.isActive() && o.getOriginTerminalId().equals(originTerminalId)) {
                return o;
            }
        }
        return null;
    }

    /** All active orders originating at the given terminal. */
    public List<Order> getActiveOrdersForOrigin(UUID originTerminalId) {
        List<Order> result = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.isActive() && o.getOriginTerminalId().equals(originTerminalId)) {
                result.add(o);
            }
        }
        return result;
    }

    /** Active order whose destination is the given terminal, or null if none targets it. */
    public Order getActiveOrderForTarget(UUID targetTerminalId) {
        // The same first-match rule applies as for origins: HashMap iteration order decides
        // between several orders that share a target.
        for (Order o : orders.values()) {
            if (o.isActive() && o.getTargetTerminalId().equals(targetTerminalId)) {
                return o;
            }
        }
        return null;
    }

    public List<Order> getActiveOrders() {
        List<Order> active = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.isActive()) {
                active.add(o);
            }
        }
        return active;
    }

    public void removeOrder(UUID orderId) {
        // Marks the data dirty only when an order was actually removed, so an unknown id leaves
        // the saved data untouched.
        if (orders.remove(orderId) != null) {
            setDirty();
        }
    }

    /**
     * Stock of a warehouse that is reserved by active orders, aggregated by item identity.
     */
    public List<WarehouseStack> reservedFor(UUID warehouseId) {
        // Parallel lists keep each distinct prototype at the same index as its running total. For
        // example, two active orders reserving 5 and 3 of the same item with equal components
        // yield one entry of 8, while a variant with different components gets its own entry.
        List<ItemStack> prototypes = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (Order order : orders.values()) {
            // Delivered orders and orders for other warehouses add nothing. When no order matches,
            // the result is an empty list.
            if (!order.isActive() || !order.getWarehouseId().equals(warehouseId)) {
                continue;
            }
            for (WarehouseStack stack : order.getReserved()) {
                int idx = indexOf(prototypes, stack.prototype());
                if (idx >= 0) {
                    counts.set(idx, counts.get(idx) + stack.count());
                } else {
                    // The first matching order's prototype is reused as the merged entry's
                    // prototype. Later matches only add to its count.
                    prototypes.add(stack.prototype());
                    counts.add(stack.count());
                }
            }
        }
        List<WarehouseStack> result = new ArrayList<>(prototypes.size());
        for (int i = 0; i < prototypes.size(); i++) {
            result.add(new WarehouseStack(prototypes.get(i), counts.get(i)));
        }
        return result;
    }

    /**
     * Linear search by item and components, returning -1 when no prototype matches.
     */
    private static int indexOf(List<ItemStack> prototypes, ItemStack stack) {
        for (int i = 0; i < prototypes.size(); i++) {
            if (ItemStack.isSameItemSameComponents(prototypes.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    public static OrderManager load(CompoundTag tag, HolderLookup.Provider registries) {
        OrderManager manager = new OrderManager();
        // Reads back the list written by save. A missing Orders key gives an empty list and
        // therefore an empty manager.
        ListTag list = tag.getList("Orders", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Order order = Order.load(list.getCompound(i), registries);
            manager.orders.put(order.getId(), order);
        }
        return manager;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Entries are written in HashMap iteration order, which carries no meaning. load re-keys
        // them by id.
        for (Order order : orders.values()) {
            list.add(order.save(registries));
        }
        tag.put("Orders", list);
        return tag;
    }
}
