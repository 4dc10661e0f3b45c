/*
 * Keeps every warehouse area in one map saved with the overworld's data storage, so all dimensions
 * share one registry. Callers reach it through get and then create, look up or remove areas by id.
 * Creating or removing an area marks the data dirty. Edits made directly to a WarehouseArea need
 * markDirty before they are saved.
 */
package com.velvaro.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent registry of all warehouse areas, stored with the overworld (server side).
 */
public class WarehouseRegistry extends SavedData {

    private static final String DATA_NAME = "velvaro_warehouses";

    /**
     * Keyed by each area's id, which load also uses as the key.
     */
    private final Map<UUID, WarehouseArea> warehouses = new HashMap<>();

    public static WarehouseRegistry get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // Cached after the first call; loads from disk through load or starts empty if no file
        // exists.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WarehouseRegistry::new, WarehouseRegistry::load, null),
                DATA_NAME
        );
    }

    public WarehouseArea createWarehouse(UUID owner, ResourceKey<Level> dimension, BlockPos min, BlockPos max) {
        UUID id = UUID.randomUUID();
        // The min and max corners are stored exactly as passed, without reordering.
        WarehouseArea area = new WarehouseArea(id, owner, dimension, min, max);
        warehouses.put(id, area);
        setDirty();
        return area;
    }

    @Nullable
    public WarehouseArea getWarehouse(UUID id) {
        return warehouses.get(id);
    }

    public void removeWarehouse(UUID id) {
        // Marks dirty only when an area was actually removed.
        if (warehouses.remove(id) != null) {
            setDirty();
        }
    }

    public void markDirty() {
        setDirty();
    }

    public static WarehouseRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        WarehouseRegistry registry = new WarehouseRegistry();
        // A missing "Warehouses" entry gives an empty list, so the registry loads empty.
        ListTag list = tag.getList("Warehouses", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            WarehouseArea area = WarehouseArea.load(list.getCompound(i));
            // Later entries with a repeated id overwrite earlier ones.
            registry.warehouses.put(area.getId(), area);
        }
        return registry;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (WarehouseArea area : warehouses.values()) {
            list.add(area.save());
        }
        tag.put("Warehouses", list);
        return tag;
    }
}
