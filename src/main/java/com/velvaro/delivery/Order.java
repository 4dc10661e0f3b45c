/*
 * Holds one delivery order: its UUIDs (the order, owner, origin and target terminals, and
 * warehouse), the dimension, the reserved stacks, a status of CREATED, IN_TRANSIT or DELIVERED,
 * the creation tick and an optional assigned drone id. Only the status and the drone id have
 * setters. save and load use the same NBT keys, so a saved order round-trips. The drone id is
 * written only when it is set and read back only when its key is present.
 */
package com.velvaro.delivery;

import com.velvaro.network.packet.WarehouseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A delivery order. At most one drone is assigned to an order, so the drone id is a single slot.
 */
public class Order {

    public enum Status {
        CREATED, IN_TRANSIT, DELIVERED
    }

    private final UUID id;
    private final UUID owner;
    private final UUID originTerminalId;
    private final UUID targetTerminalId;
    private final UUID warehouseId;
    private final ResourceKey<Level> dimension;
    private final List<WarehouseStack> reserved;
    private Status status;
    private long createdTick;
    /** Null until a drone is assigned to this order. */
    private UUID droneId;

    public Order(UUID id, UUID owner, UUID originTerminalId, UUID targetTerminalId, UUID warehouseId,
                 ResourceKey<Level> dimension, List<WarehouseStack> reserved, Status status, long createdTick) {
        this.id = id;
        this.owner = owner;
        this.originTerminalId = originTerminalId;
        this.targetTerminalId = targetTerminalId;
        this.warehouseId = warehouseId;
        this.dimension = dimension;
        this.reserved = reserved;
        this.status = status;
        this.createdTick = createdTick;
    }

    public UUID getId() {
        return id;
    }

    public UUID getOwner() {
        return owner;
    }

    public UUID getOriginTerminalId() {
        return originTerminalId;
    }

    public UUID getTargetTerminalId() {
        return targetTerminalId;
    }

    public UUID getWarehouseId() {
        return warehouseId;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public List<WarehouseStack> getReserved() {
        return reserved;
    }

    public UUID getDroneId() {
        return droneId;
    }

    public void setDroneId(UUID droneId) {
        this.droneId = droneId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Both CREATED and IN_TRANSIT count as active. OrderManager's lookups and reservation totals
     * skip only DELIVERED orders.
     */
    public boolean isActive() {
        return status != Status.DELIVERED;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putUUID("Owner", owner);
        tag.putUUID("Origin", originTerminalId);
        tag.putUUID("Target", targetTerminalId);
        tag.putUUID("Warehouse", warehouseId);
        // Stored as the location string, such as minecraft:overworld, which load parses back into
        // a dimension key.
        tag.putString("Dimension", dimension.location().toString());
        // The enum constant's name is stored, so renaming a Status constant makes Status.valueOf
        // throw when older saves are loaded.
        tag.putString("Status", status.name());
        tag.putLong("CreatedTick", createdTick);
        if (droneId != null) {
            tag.putUUID("Drone", droneId);
        }
        ListTag list = new ListTag();
        for (WarehouseStack stack : reserved) {
            CompoundTag entry = new CompoundTag();
            // The count is stored in its own key beside the prototype rather than taken from the
            // prototype stack's size.
            entry.put("Item", stack.prototype().save(registries));
            entry.putInt("Count", stack.count());
            list.add(entry);
        }
        tag.put("Reserved", list);
        return tag;
    }

    public static Order load(CompoundTag tag, HolderLookup.Provider registries) {
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("Dimension")));
        List<WarehouseStack> reserved = new ArrayList<>();
        ListTag list = tag.getList("Reserved", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // A prototype that fails to parse becomes ItemStack.EMPTY instead of aborting the
            // load, so the entry keeps its count with an empty prototype.
            ItemStack prototype = ItemStack.parse(registries, entry.getCompound("Item")).orElse(ItemStack.EMPTY);
            reserved.add(new WarehouseStack(prototype, entry.getInt("Count")));
        }
        Order order = new Order(tag.getUUID("Id"), tag.getUUID("Owner"), tag.getUUID("Origin"),
                tag.getUUID("Target"), tag.getUUID("Warehouse"), dimension, reserved,
                Status.valueOf(tag.getString("Status")), tag.getLong("CreatedTick"));
        // This is guarded because save writes Drone only after a drone was assigned. When the key
        // is absent, droneId stays null.
        if (tag.hasUUID("Drone")) {
            order.droneId = tag.getUUID("Drone");
        }
        return order;
    }
}
