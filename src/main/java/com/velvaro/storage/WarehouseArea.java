/*
 * Describes one warehouse as a box of blocks in a dimension, with an owner; collectHandlers scans
 * the box on each call and returns the item handlers of the blocks that offer one, and save and
 * load turn the fields into NBT and back.
 */
package com.velvaro.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A box of blocks, corners included, whose containers make up one warehouse.
 */
public class WarehouseArea {

    private final UUID id;
    private final UUID owner;
    private final ResourceKey<Level> dimension;
    private final BlockPos min;
    private final BlockPos max;

    public WarehouseArea(UUID id, UUID owner, ResourceKey<Level> dimension, BlockPos min, BlockPos max) {
        this.id = id;
        this.owner = owner;
        this.dimension = dimension;
        this.min = min.immutable();
        this.max = max.immutable();
    }

    public UUID getId() {
        return id;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    /** The item handlers of every block in the box that offers one, e.g. each chest. */
    public List<IItemHandler> collectHandlers(ServerLevel level) {
        List<IItemHandler> handlers = new ArrayList<>();
        // betweenClosed includes both corners: min (-8,64,-7) and max (-7,65,-5) give 2 by 2 by 3,
        // so 12 positions are queried, and the cost grows with the box's volume.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            // A null side asks for the block's handler without naming a face.
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            if (handler != null) {
                handlers.add(handler);
            }
        }
        return handlers;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putUUID("Owner", owner);
        tag.putString("Dimension", dimension.location().toString());
        // The corners are packed as longs and unpacked with BlockPos.of in load.
        tag.putLong("Min", min.asLong());
        tag.putLong("Max", max.asLong());
        return tag;
    }

    public static WarehouseArea load(CompoundTag tag) {
        return new WarehouseArea(tag.getUUID("Id"), tag.getUUID("Owner"),
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))),
                BlockPos.of(tag.getLong("Min")), BlockPos.of(tag.getLong("Max")));
    }
}
