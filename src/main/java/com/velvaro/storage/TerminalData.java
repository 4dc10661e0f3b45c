/*
 * Holds one terminal's record: identity, owner, place and dimension are fixed at construction,
 * while name, warehouse link, bound drones, selected drone and drone names change through the
 * setters. Drones are kept in binding order, addDrone admits at most MAX_DRONES of them, and
 * removeDrone clears a drone's name and selection together. save writes every field to an NBT
 * compound, with drones as a list of id and name entries, and load rebuilds the same state from
 * it.
 */
package com.velvaro.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * One registered terminal: its owner, name, place, linked warehouse and bound drones.
 */
public class TerminalData {

    /** Drones one terminal can hold; the terminal list shows one delivery card per drone. */
    public static final int MAX_DRONES = 3;

    private final UUID id;
    private final UUID owner;
    private String name;
    private final BlockPos pos;
    private final ResourceKey<Level> dimension;
    /**
     * Null means no warehouse is linked; save then omits the Warehouse key and load leaves the
     * field null.
     */
    @Nullable
    private UUID warehouseId;
    /** Bound drones in binding order; a drone's index numbers it in the terminal list. */
    private final List<UUID> droneIds = new ArrayList<>();
    /**
     * Can name any drone; removeDrone resets it to null when that drone is unbound.
     */
    @Nullable
    private UUID selectedDrone;
    /**
     * Holds only non-empty names, so a missing entry reads as "".
     */
    private final Map<UUID, String> droneNames = new HashMap<>();

    public TerminalData(UUID id, UUID owner, String name, BlockPos pos, ResourceKey<Level> dimension) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        // immutable() copies a mutable position, so later moves of the caller's object don't shift
        // the stored place.
        this.pos = pos.immutable();
        this.dimension = dimension;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BlockPos getPos() {
        return pos;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public boolean isOwnedBy(UUID player) {
        return owner.equals(player);
    }

    @Nullable
    public UUID getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(@Nullable UUID warehouseId) {
        this.warehouseId = warehouseId;
    }

    public boolean hasDrones() {
        return !droneIds.isEmpty();
    }

    public List<UUID> getDroneIds() {
        return droneIds;
    }

    /** The drone chosen in the terminal list, or null when none is chosen. */
    @Nullable
    public UUID getDroneId() {
        return selectedDrone;
    }

    public void setSelectedDrone(@Nullable UUID droneId) {
        this.selectedDrone = droneId;
    }

    /** Binds a drone; false when the terminal already holds MAX_DRONES. Binding twice is a no-op. */
    public boolean addDrone(UUID droneId) {
        // Checked before the size limit, so rebinding one of three bound drones returns true and
        // leaves the count at 3.
        if (droneIds.contains(droneId)) {
            return true;
        }
        // A fourth distinct drone is refused here.
        if (droneIds.size() >= MAX_DRONES) {
            return false;
        }
        droneIds.add(droneId);
        return true;
    }

    public void removeDrone(UUID droneId) {
        droneIds.remove(droneId);
        droneNames.remove(droneId);
        // equals is called on droneId, so a null selection simply compares false.
        if (droneId.equals(selectedDrone)) {
            selectedDrone = null;
        }
    }

    /** The drone's given name, or "" when it has none. */
    public String getDroneName(UUID droneId) {
        return droneNames.getOrDefault(droneId, "");
    }

    /** An empty name clears the drone's name. */
    public void setDroneName(UUID droneId, String droneName) {
        if (droneName.isEmpty()) {
            droneNames.remove(droneId);
        } else {
            droneNames.put(droneId, droneName);
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putUUID("Owner", owner);
        tag.putString("Name", name);
        // The position is packed into one long; load unpacks it with BlockPos.of.
        tag.putLong("Pos", pos.asLong());
        tag.putString("Dimension", dimension.location().toString());
        if (warehouseId != null) {
            tag.putUUID("Warehouse", warehouseId);
        }
        if (selectedDrone != null) {
            tag.putUUID("Selected", selectedDrone);
        }
        ListTag drones = new ListTag();
        for (UUID droneId : droneIds) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", droneId);
            // Unnamed drones are written with "", which setDroneName drops again on load, so the
            // map comes back holding only real names.
            entry.putString("Name", getDroneName(droneId));
            drones.add(entry);
        }
        tag.put("Drones", drones);
        return tag;
    }

    public static TerminalData load(CompoundTag tag) {
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("Dimension")));
        TerminalData data = new TerminalData(tag.getUUID("Id"), tag.getUUID("Owner"), tag.getString("Name"),
                BlockPos.of(tag.getLong("Pos")), dimension);
        if (tag.hasUUID("Warehouse")) {
            data.warehouseId = tag.getUUID("Warehouse");
        }
        if (tag.hasUUID("Selected")) {
            data.selectedDrone = tag.getUUID("Selected");
        }
        // Drones go straight into the list in saved order, so the binding order and the numbering
        // it gives survive a reload.
        ListTag drones = tag.getList("Drones", Tag.TAG_COMPOUND);
        for (int i = 0; i < drones.size(); i++) {
            CompoundTag entry = drones.getCompound(i);
            data.droneIds.add(entry.getUUID("Id"));
            data.setDroneName(entry.getUUID("Id"), entry.getString("Name"));
        }
        return data;
    }
}
