/*
 * Keeps every logistics terminal in one map saved with the overworld's data storage, so all
 * dimensions share one copy. Callers get the instance through get, then create, look up, list or
 * search terminals by owner. Each change to the map marks the data dirty so the game writes it on
 * the next save. Changes made directly to a TerminalData need markDirty to be persisted.
 */
package com.velvaro.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
 * Persistent registry of all logistics terminals, stored with the overworld (server side).
 */
public class TerminalRegistry extends SavedData {

    /**
     * Name of the saved data file in the overworld's data folder.
     */
    private static final String DATA_NAME = "velvaro_terminals";

    /**
     * Keyed by each terminal's own id, which load also uses as the key.
     */
    private final Map<UUID, TerminalData> terminals = new HashMap<>();

    public static TerminalRegistry get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // The file is loaded through load the first time it is requested and cached afterwards; if
        // no file exists, an empty registry is built with the no-argument constructor.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TerminalRegistry::new, TerminalRegistry::load, null),
                DATA_NAME
        );
    }

    public TerminalData createTerminal(UUID owner, String ownerName, BlockPos pos, ResourceKey<Level> dimension) {
        UUID id = UUID.randomUUID();
        // The name is generated before the put, so the new terminal is not counted in its own
        // number.
        TerminalData data = new TerminalData(id, owner, generateName(owner, ownerName), pos, dimension);
        terminals.put(id, data);
        setDirty();
        return data;
    }

    private String generateName(UUID owner, String ownerName) {
        // Numbering starts at 1 plus the terminals the owner already has; an owner with two
        // terminals gets "Name #3".
        int count = 1;
        for (TerminalData t : terminals.values()) {
            if (t.isOwnedBy(owner)) count++;
        }
        return ownerName + " #" + count;
    }

    public void removeTerminal(UUID id) {
        // Removing an unknown id leaves the data clean.
        if (terminals.remove(id) != null) setDirty();
    }

    @Nullable
    public TerminalData getTerminal(UUID id) {
        return terminals.get(id);
    }

    public List<TerminalData> getOwnedBy(UUID owner) {
        // Scans every terminal; result order follows the HashMap and is not stable.
        List<TerminalData> result = new ArrayList<>();
        for (TerminalData t : terminals.values()) {
            if (t.isOwnedBy(owner)) result.add(t);
        }
        return result;
    }

    public List<TerminalData> searchOwned(UUID owner, String query) {
        // Both sides are lowercased with Locale.ROOT, so the match is case-insensitive and
        // independent of the server locale; an empty query matches every owned terminal.
        String q = query.toLowerCase(Locale.ROOT);
        List<TerminalData> result = new ArrayList<>();
        for (TerminalData t : terminals.values()) {
            if (t.isOwnedBy(owner) && t.getName().toLowerCase(Locale.ROOT).contains(q)) {
                result.add(t);
            }
        }
        return result;
    }

    public void markDirty() {
        setDirty();
    }

    // --- NBT ---

    public static TerminalRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        TerminalRegistry registry = new TerminalRegistry();
        // A missing "Terminals" entry yields an empty list, so the registry loads empty.
        ListTag list = tag.getList("Terminals", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            TerminalData data = TerminalData.load(list.getCompound(i));
            // If two entries share an id, the later one replaces the earlier.
            registry.terminals.put(data.getId(), data);
        }
        return registry;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (TerminalData t : terminals.values()) {
            list.add(t.save());
        }
        tag.put("Terminals", list);
        return tag;
    }
}
